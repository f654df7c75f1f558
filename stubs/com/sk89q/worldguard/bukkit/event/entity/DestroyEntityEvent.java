// Stand-in for WorldGuard 7.0.18's DestroyEntityEvent (WorldGuard is not served here).
package com.sk89q.worldguard.bukkit.event.entity;

public final class DestroyEntityEvent extends AbstractEntityEvent {
	public DestroyEntityEvent(Object originalEvent, com.sk89q.worldguard.bukkit.cause.Cause cause, org.bukkit.entity.Entity target) { super(cause, target.getLocation(), target); }
}
