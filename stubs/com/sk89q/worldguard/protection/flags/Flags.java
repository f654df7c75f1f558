// Stand-in for WorldGuard 7.0.18's Flags (WorldGuard is not served here).
package com.sk89q.worldguard.protection.flags;

public final class Flags {
	/**
	 * BUILD is a plain StateFlag here, whereas WorldGuard declares it with its own BuildFlag type.
	 */
	public static final StateFlag BUILD = new StateFlag("build", false), INTERACT = new StateFlag("interact", false),
		RIDE = new StateFlag("ride", false), ENTRY = new StateFlag("entry", true), EXIT = new StateFlag("exit", true),
		EXIT_VIA_TELEPORT = new StateFlag("exit-via-teleport", false);
	public static final BooleanFlag EXIT_OVERRIDE = new BooleanFlag("exit-override");
	public static final StringFlag DENY_MESSAGE = new StringFlag("deny-message", "&c&lHey!&7 Sorry, but you can't %what% here."),
		ENTRY_DENY_MESSAGE = new StringFlag("entry-deny-message", "&c&lHey!&7 You are not permitted to enter this area."),
		EXIT_DENY_MESSAGE = new StringFlag("exit-deny-message", "&c&lHey!&7 You are not permitted to leave this area.");
}
