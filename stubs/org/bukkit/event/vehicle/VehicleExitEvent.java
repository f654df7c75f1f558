// Stand-in for Paper's VehicleExitEvent (Paper is not served here).
package org.bukkit.event.vehicle;

import org.bukkit.entity.*;
import org.bukkit.event.*;

public final class VehicleExitEvent extends Event implements Cancellable {
	private final Vehicle vehicle;
	/**
	 * Any Entity here; Bukkit types the exited rider as LivingEntity.
	 */
	private final Entity exited;
	private boolean cancelled;

	public VehicleExitEvent(Vehicle vehicle, Entity exited) { this.vehicle = vehicle; this.exited = exited; }

	public Vehicle getVehicle() { return vehicle; }
	public Entity getExited() { return exited; }
	public boolean isCancelled() { return cancelled; }
	public void setCancelled(boolean cancel) { cancelled = cancel; }
}
