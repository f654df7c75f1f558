// Stand-in for WorldGuard 7.0.18's BooleanFlag (WorldGuard is not served here).
package com.sk89q.worldguard.protection.flags;

public final class BooleanFlag extends Flag<Boolean> {
	BooleanFlag(String name) { super(name, null); }
}
