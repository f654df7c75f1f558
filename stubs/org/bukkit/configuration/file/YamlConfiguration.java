// Stand-in for Paper's YamlConfiguration (Paper is not served here).
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.logging.*;
import org.yaml.snakeyaml.*;

public final class YamlConfiguration extends FileConfiguration {
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			if (file.exists()) config.load(file);
		} catch (IOException | RuntimeException e) {
			Logger.getLogger("Minecraft").log(Level.SEVERE, "Cannot load " + file, e);
		}
		return config;
	}

	public static YamlConfiguration loadConfiguration(Reader reader) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			config.read(reader);
		} catch (RuntimeException e) {
			Logger.getLogger("Minecraft").log(Level.SEVERE, "Cannot load a configuration", e);
		}
		return config;
	}

	public void load(File file) throws IOException {
		try (Reader reader = Files.newBufferedReader(file.toPath())) {
			read(reader);
		}
	}

	public String saveToString() {
		StringBuilder out = new StringBuilder();
		List<String> header = options().getHeader();
		header.forEach(line -> out.append(("# " + line).stripTrailing()).append('\n'));
		out.append(header.isEmpty() ? "" : "\n");
		// Flow style without line splitting keeps each dumped value on one line (or one literal block).
		DumperOptions style = new DumperOptions();
		// Lists and maps nested inside list items come out in flow style on one line, where Bukkit
		// writes block style.
		style.setDefaultFlowStyle(DumperOptions.FlowStyle.FLOW);
		style.setWidth(Integer.MAX_VALUE);
		style.setSplitLines(false);
		FileConfiguration defaults = getDefaults();
		write(out, new Yaml(style), options().copyDefaults() && defaults != null ? merge(root, defaults.root) : root, "", "");
		return out.toString();
	}

	private void read(Reader reader) {
		// Comments and the header in the file are dropped on load, whereas Bukkit keeps them by
		// default; only setComments and setHeader feed the saved text.
		root = new Yaml().load(reader) instanceof Map<?, ?> map ? merge(map, null) : new LinkedHashMap<>();
	}

	// Defaults first, then the values set, nested maps merged key by key; keys become strings.
	private static Map<String, Object> merge(Map<?, ?> values, Object defaults) {
		Map<String, Object> out = new LinkedHashMap<>();
		if (defaults instanceof Map<?, ?> map) map.forEach((key, value) -> out.put(String.valueOf(key), value));
		values.forEach((key, value) -> out.put(String.valueOf(key), value instanceof Map<?, ?> child ? merge(child, out.get(String.valueOf(key))) : value));
		return out;
	}

	private void write(StringBuilder out, Yaml yaml, Map<?, ?> map, String indent, String prefix) {
		map.forEach((key, value) -> {
			getComments(prefix + key).forEach(line -> out.append(indent).append(("# " + line).stripTrailing()).append('\n'));
			out.append(indent).append(dump(yaml, key, indent)).append(':');
			if (value instanceof Map<?, ?> child && !child.isEmpty()) {
				write(out.append('\n'), yaml, child, indent + "  ", prefix + key + ".");
			} else if (value instanceof List<?> list && !list.isEmpty()) {
				out.append('\n');
				list.forEach(item -> out.append(indent).append("- ").append(dump(yaml, item, indent)).append('\n'));
			} else {
				out.append(' ').append(dump(yaml, value, indent)).append('\n');
			}
		});
	}

	// A multi-line string comes out as a literal block, whose lines then get the key's indentation too.
	private static String dump(Yaml yaml, Object value, String indent) {
		String text = yaml.dump(value);
		return text.substring(0, text.length() - 1).replace("\n", "\n" + indent);
	}
}
