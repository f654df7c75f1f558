// Stand-in for WorldGuard 7.0.18's StringFlag (WorldGuard is not served here).
package com.sk89q.worldguard.protection.flags;

public final class StringFlag extends Flag<String> {
	StringFlag(String name, String def) { super(name, def); }
}
