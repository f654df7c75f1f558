// Stand-in for Paper's FileConfigurationOptions (Paper is not served here).
package org.bukkit.configuration.file;

import java.util.List;

public final class FileConfigurationOptions {
	/**
	 * No path separator or comment parsing options here.
	 */
	private boolean copyDefaults;
	private List<String> header = List.of();

	FileConfigurationOptions() {
	}

	public FileConfigurationOptions copyDefaults(boolean value) {
		copyDefaults = value;
		return this;
	}

	public boolean copyDefaults() { return copyDefaults; }

	public FileConfigurationOptions setHeader(List<String> value) {
		header = List.copyOf(value);
		return this;
	}

	public List<String> getHeader() { return header; }
}
