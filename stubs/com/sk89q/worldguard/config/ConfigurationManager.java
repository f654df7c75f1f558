// Stand-in for WorldGuard 7.0.18's ConfigurationManager (WorldGuard is not served here).
package com.sk89q.worldguard.config;

import com.sk89q.worldedit.world.World;
import java.util.*;

public final class ConfigurationManager {
	private final Map<World, WorldConfiguration> worlds = new HashMap<>();

	public WorldConfiguration get(World world) { return worlds.computeIfAbsent(world, w -> new WorldConfiguration()); }
}
