// Stand-in for WorldGuard 7.0.18's RegionQuery (WorldGuard is not served here).
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.flags.StateFlag;
import java.util.*;

public final class RegionQuery {
	private final RegionContainer container;

	RegionQuery(RegionContainer container) { this.container = container; }

	public ApplicableRegionSet getApplicableRegions(Location at) {
		int x = (int) Math.floor(at.getX()), y = (int) Math.floor(at.getY()), z = (int) Math.floor(at.getZ());
		return new ApplicableRegionSet(container.worlds.getOrDefault(((World) at.getExtent()).getName(), List.of())
			.stream().filter(r -> r.contains(x, y, z)).toList());
	}

	// A deny of a given flag denies, else an allow passes, else only members of every region there pass.
	public boolean testBuild(Location at, LocalPlayer p, StateFlag... flags) {
		Set<ProtectedRegion> regions = getApplicableRegions(at).getRegions();
		List<StateFlag.State> values = regions.stream().flatMap(r -> Arrays.stream(flags).map(r::getFlag)).toList();
		return !values.contains(StateFlag.State.DENY)
			&& (values.contains(StateFlag.State.ALLOW) || regions.stream().allMatch(r -> r.isMember(p)));
	}
}
