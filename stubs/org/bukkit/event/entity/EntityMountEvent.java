// Stand-in for Paper's EntityMountEvent (Paper is not served here).
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.*;

/**
 * No HandlerList here, which every Bukkit event class must declare.
 */
public final class EntityMountEvent extends Event implements Cancellable {
	private final Entity entity, mount;
	private boolean cancelled;

	public EntityMountEvent(Entity entity, Entity mount) { this.entity = entity; this.mount = mount; }

	public Entity getEntity() { return entity; }
	public Entity getMount() { return mount; }
	public boolean isCancelled() { return cancelled; }
	public void setCancelled(boolean cancel) { cancelled = cancel; }
}
