// Stand-in for Paper's Location (Paper is not served here).
package org.bukkit;

public final class Location {
	private final World world;
	/**
	 * Immutable and without yaw or pitch, unlike Bukkit's Location.
	 */
	private final double x, y, z;

	public Location(World world, double x, double y, double z) { this.world = world; this.x = x; this.y = y; this.z = z; }

	public World getWorld() { return world; }
	public double getX() { return x; }
	public double getY() { return y; }
	public double getZ() { return z; }
	public int getBlockX() { return (int) Math.floor(x); }
	public Location clone() { return new Location(world, x, y, z); }
}
