// Stand-in for WorldGuard 7.0.18's StringMatcher (WorldGuard is not served here).
package com.sk89q.worldguard.internal.platform;

public final class StringMatcher {
	public String replaceMacros(com.sk89q.worldguard.LocalPlayer p, String text) {
		return text.replace("%name%", p.getName()).replace("%world%", p.getWorld().getName());
	}
}
