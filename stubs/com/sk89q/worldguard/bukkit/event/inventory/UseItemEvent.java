// Stand-in for WorldGuard 7.0.18's UseItemEvent (WorldGuard is not served here).
package com.sk89q.worldguard.bukkit.event.inventory;

import org.bukkit.World;

public final class UseItemEvent extends com.sk89q.worldguard.bukkit.event.DelegateEvent {
	private final World world;

	public UseItemEvent(Object originalEvent, com.sk89q.worldguard.bukkit.cause.Cause cause, World world) {
		super(cause);
		this.world = world;
	}

	public World getWorld() { return world; }
}
