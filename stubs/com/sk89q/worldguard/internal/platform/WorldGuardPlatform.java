// Stand-in for WorldGuard 7.0.18's WorldGuardPlatform (WorldGuard is not served here).
package com.sk89q.worldguard.internal.platform;

import com.sk89q.worldguard.config.ConfigurationManager;
import com.sk89q.worldguard.protection.regions.RegionContainer;
import com.sk89q.worldguard.session.SessionManager;

public record WorldGuardPlatform(RegionContainer getRegionContainer, SessionManager getSessionManager,
	ConfigurationManager getGlobalStateManager, StringMatcher getMatcher) {
}
