// Stand-in for Paper's PluginMeta (Paper is not served here).
package io.papermc.paper.plugin.configuration;

import java.io.InputStream;
import java.util.*;
import org.yaml.snakeyaml.Yaml;

public final class PluginMeta {
	private final String name, version, mainClass;
	private final Map<String, List<String>> commands;
	private final Set<String> defaultPermissions = new HashSet<>();

	public PluginMeta(String name, String version, String mainClass, Map<String, List<String>> commands) {
		this.name = name;
		this.version = version;
		this.mainClass = mainClass;
		this.commands = commands;
	}

	public static PluginMeta parse(InputStream pluginYml) {
		Map<?, ?> yml = new Yaml().load(pluginYml);
		Map<String, List<String>> commands = new LinkedHashMap<>();
		if (yml.get("commands") instanceof Map<?, ?> map) {
			map.forEach((name, spec) -> commands.put(name.toString(), spec instanceof Map<?, ?> s && s.get("aliases") instanceof List<?> l
				? l.stream().map(String::valueOf).toList() : List.of()));
		}
		PluginMeta meta = new PluginMeta(String.valueOf(yml.get("name")), String.valueOf(yml.get("version")), String.valueOf(yml.get("main")), commands);
		// Permissions with "default: true" are held by every player.
		if (yml.get("permissions") instanceof Map<?, ?> map) {
			map.forEach((name, spec) -> {
				// Only a YAML boolean true counts as a default here; plugin.yml in Bukkit also
				// allows op and not op, which are skipped.
				if (spec instanceof Map<?, ?> s && Boolean.TRUE.equals(s.get("default"))) meta.defaultPermissions.add(name.toString());
			});
		}
		return meta;
	}

	public String getName() { return name; }
	public String getVersion() { return version; }
	public String getMainClass() { return mainClass; }
	public Map<String, List<String>> getCommands() { return commands; }
	public Set<String> getDefaultPermissions() { return defaultPermissions; }
}
