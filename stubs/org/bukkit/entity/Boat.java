// Stand-in for Paper's Boat (Paper is not served here).
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.*;

public final class Boat implements Vehicle {
	private final UUID id = UUID.randomUUID();
	private Location location;

	public Boat(Location location) { this.location = location.clone(); }
	public World getWorld() { return location.getWorld(); }
	public Location getLocation() { return location.clone(); }
	public UUID getUniqueId() { return id; }
	/**
	 * Always succeeds; Paper refuses to teleport a ridden entity by default.
	 */
	public boolean teleport(Location to) { location = to.clone(); return true; }
}
