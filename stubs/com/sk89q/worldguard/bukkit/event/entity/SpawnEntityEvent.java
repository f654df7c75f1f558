// Stand-in for WorldGuard 7.0.18's SpawnEntityEvent (WorldGuard is not served here).
package com.sk89q.worldguard.bukkit.event.entity;

public final class SpawnEntityEvent extends AbstractEntityEvent {
	public SpawnEntityEvent(Object originalEvent, com.sk89q.worldguard.bukkit.cause.Cause cause, org.bukkit.Location target) { super(cause, target, null); }
}
