// Stand-in for WorldGuard 7.0.18's RegionContainer (WorldGuard is not served here).
package com.sk89q.worldguard.protection.regions;

import java.io.*;
import java.util.*;
import org.yaml.snakeyaml.Yaml;

public final class RegionContainer {
	final Map<String, List<ProtectedRegion>> worlds = new HashMap<>();

	// Every <folder>/<world>/regions.yml: regions: {<id>: {...}}.
	public RegionContainer(File folder) {
		File[] dirs = folder.listFiles(d -> new File(d, "regions.yml").isFile());
		for (File dir : dirs == null ? new File[0] : dirs) {
			List<ProtectedRegion> list = worlds.computeIfAbsent(dir.getName(), n -> new ArrayList<>());
			try (Reader in = new FileReader(new File(dir, "regions.yml"), java.nio.charset.StandardCharsets.UTF_8)) {
				// Every region is read as a cuboid from min and max, with no type or parent,
				// unlike WorldGuard, which also loads polygonal and global regions and parent
				// links.
				if (new Yaml().load(in) instanceof Map<?, ?> root && root.get("regions") instanceof Map<?, ?> regions)
					regions.forEach((id, r) -> list.add(new ProtectedRegion(id.toString(), (Map<?, ?>) r)));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	public RegionQuery createQuery() { return new RegionQuery(this); }
}
