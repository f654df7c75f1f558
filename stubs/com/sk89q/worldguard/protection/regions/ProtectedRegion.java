// Stand-in for WorldGuard 7.0.18's ProtectedRegion (WorldGuard is not served here).
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.flags.Flag;
import java.util.*;

// A cuboid as regions.yml gives it: {min: [x,y,z], max: [x,y,z], priority: 10, members: [alice], flags: {entry: deny}}.
public final class ProtectedRegion {
	private final String id;
	private final Map<?, ?> yaml;

	ProtectedRegion(String id, Map<?, ?> yaml) {
		this.id = id;
		this.yaml = yaml;
	}

	public String getId() { return id; }
	public int getPriority() { return yaml.get("priority") instanceof Number n ? n.intValue() : 0; }

	public <V> V getFlag(Flag<V> flag) {
		Object v = yaml.get("flags") instanceof Map<?, ?> flags ? flags.get(flag.getName()) : null;
		return v == null ? null : flag.unmarshal(v);
	}

	public boolean isMember(LocalPlayer p) {
		return yaml.get("members") instanceof List<?> names && names.stream().anyMatch(n -> p.getName().equalsIgnoreCase(n.toString()));
	}

	public boolean contains(int x, int y, int z) {
		int[] p = {x, y, z};
		for (int i = 0; i < 3; i++) if (p[i] < corner("min", i) || p[i] > corner("max", i)) return false;
		return true;
	}

	private int corner(String key, int i) { return ((Number) ((List<?>) yaml.get(key)).get(i)).intValue(); }
}
