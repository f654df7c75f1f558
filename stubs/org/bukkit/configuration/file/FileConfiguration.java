// Stand-in for Paper's FileConfiguration (Paper is not served here).
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

// Values live in nested LinkedHashMaps that a dotted path walks.
public abstract class FileConfiguration {
	Map<String, Object> root = new LinkedHashMap<>();
	private final Map<String, List<String>> comments = new HashMap<>();
	private final FileConfigurationOptions options = new FileConfigurationOptions();
	private FileConfiguration defaults;

	public abstract String saveToString();

	public void save(File file) throws IOException {
		file.getAbsoluteFile().getParentFile().mkdirs();
		Files.writeString(file.toPath(), saveToString());
	}

	public Object get(String path) {
		Object value = get(path, null);
		return value != null || defaults == null ? value : defaults.get(path);
	}

	/**
	 * An empty path gives def here, whereas Bukkit returns the section itself; the separator is
	 * always a dot, with no option to change it.
	 */
	public Object get(String path, Object def) {
		Object node = root;
		for (String key : path.split("\\.")) {
			if (!(node instanceof Map<?, ?> map) || (node = map.get(key)) == null) return def;
		}
		return node;
	}

	public String getString(String path) { return Objects.toString(get(path), null); }
	public String getString(String path, String def) { return Objects.toString(get(path, def), def); }
	public boolean getBoolean(String path, boolean def) { return get(path, def) instanceof Boolean value ? value : def; }
	public long getLong(String path, long def) { return get(path, def) instanceof Number value ? value.longValue() : def; }
	public boolean isList(String path) { return get(path) instanceof List; }
	public boolean contains(String path) { return contains(path, false); }
	public boolean contains(String path, boolean ignoreDefault) { return (ignoreDefault ? get(path, null) : get(path)) != null; }

	/**
	 * Any non-null item is turned into a string here, maps included, while Bukkit keeps only
	 * strings and primitive wrappers.
	 */
	public List<String> getStringList(String path) {
		List<String> strings = new ArrayList<>();
		if (get(path) instanceof List<?> list) list.stream().filter(Objects::nonNull).forEach(item -> strings.add(item.toString()));
		return strings;
	}

	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> map = root;
		for (int i = 0; i < keys.length - 1; i++) {
			Object child = map.get(keys[i]);
			if (!(child instanceof Map)) {
				if (value == null) return;
				map.put(keys[i], child = new LinkedHashMap<String, Object>());
			}
			map = (Map<String, Object>) child;
		}
		if (value == null) map.remove(keys[keys.length - 1]);
		else map.put(keys[keys.length - 1], value);
	}

	public void addDefault(String path, Object value) {
		if (defaults == null) defaults = new YamlConfiguration();
		defaults.set(path, value);
	}

	public void setDefaults(FileConfiguration defaults) { this.defaults = defaults; }
	public FileConfiguration getDefaults() { return defaults; }
	public FileConfigurationOptions options() { return options; }
	/**
	 * A null line throws here, though Bukkit takes a null entry as an empty line.
	 */
	public void setComments(String path, List<String> lines) { comments.put(path, List.copyOf(lines)); }
	public List<String> getComments(String path) { return comments.getOrDefault(path, List.of()); }
}
