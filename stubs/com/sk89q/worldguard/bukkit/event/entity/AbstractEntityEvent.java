// Stand-in for WorldGuard 7.0.18's AbstractEntityEvent (WorldGuard is not served here).
package com.sk89q.worldguard.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

public abstract class AbstractEntityEvent extends com.sk89q.worldguard.bukkit.event.DelegateEvent {
	private final Location target;
	private final Entity entity;

	AbstractEntityEvent(com.sk89q.worldguard.bukkit.cause.Cause cause, Location target, Entity entity) {
		super(cause);
		this.target = target;
		this.entity = entity;
	}

	public Location getTarget() { return target; }
	public Entity getEntity() { return entity; }
}
