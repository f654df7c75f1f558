// Stand-in for Paper's Block (Paper is not served here).
package org.bukkit.block;

import org.bukkit.*;

public final class Block {
	private final Location location;

	public Block(Location location) { this.location = location.clone(); }
	public Location getLocation() { return location.clone(); }
	public World getWorld() { return location.getWorld(); }
}
