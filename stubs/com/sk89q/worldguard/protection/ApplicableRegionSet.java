// Stand-in for WorldGuard 7.0.18's ApplicableRegionSet (WorldGuard is not served here).
package com.sk89q.worldguard.protection;

import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.flags.*;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import java.util.*;

public final class ApplicableRegionSet {
	private final List<ProtectedRegion> regions;

	public ApplicableRegionSet(List<ProtectedRegion> regions) {
		this.regions = regions.stream().sorted(Comparator.comparingInt(ProtectedRegion::getPriority).reversed()
			.thenComparing(ProtectedRegion::getId)).toList();
	}

	public Set<ProtectedRegion> getRegions() { return new LinkedHashSet<>(regions); }

	// The highest-priority region's value, else the flag's default.
	public <V> V queryValue(LocalPlayer p, Flag<V> flag) {
		// The player argument is ignored here, so flags such as entry, which WorldGuard applies
		// only to non-members by default, bind members too.
		return regions.stream().map(r -> r.getFlag(flag)).filter(Objects::nonNull).findFirst().orElse(flag.getDefault());
	}

	public boolean testState(LocalPlayer p, StateFlag... flags) {
		return StateFlag.test(Arrays.stream(flags).map(f -> queryValue(p, f)).toArray(StateFlag.State[]::new));
	}
}
