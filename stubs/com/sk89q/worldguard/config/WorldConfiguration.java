// Stand-in for WorldGuard 7.0.18's WorldConfiguration (WorldGuard is not served here).
package com.sk89q.worldguard.config;

public final class WorldConfiguration {
	public boolean useRegions = true;
}
