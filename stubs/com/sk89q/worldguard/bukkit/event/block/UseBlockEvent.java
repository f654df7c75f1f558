// Stand-in for WorldGuard 7.0.18's UseBlockEvent (WorldGuard is not served here).
package com.sk89q.worldguard.bukkit.event.block;

public final class UseBlockEvent extends AbstractBlockEvent {
	public UseBlockEvent(Object originalEvent, com.sk89q.worldguard.bukkit.cause.Cause cause, org.bukkit.block.Block block) { super(cause, block); }
}
