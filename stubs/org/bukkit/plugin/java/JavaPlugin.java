// Stand-in for Paper's JavaPlugin (Paper is not served here).
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.configuration.PluginMeta;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.logging.*;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.*;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
	private final List<PluginCommand> commands = new ArrayList<>();
	private Server server;
	private PluginMeta meta;
	private Logger logger;
	private File dataFolder;
	private FileConfiguration config;
	private boolean enabled;

	// Stand-in only: the Server calls this before enabling the plugin.
	public final void init(Server server, PluginMeta meta) {
		this.server = server;
		this.meta = meta;
		logger = Logger.getLogger(meta.getName());
		dataFolder = new File(server.getWorldContainer(), "plugins/" + meta.getName());
		meta.getCommands().forEach((name, aliases) -> commands.add(new PluginCommand(name, aliases, this)));
	}

	public String getName() { return meta.getName(); }
	public PluginMeta getPluginMeta() { return meta; }
	public Server getServer() { return server; }
	public Logger getLogger() { return logger; }
	public File getDataFolder() { return dataFolder; }
	public boolean isEnabled() { return enabled; }
	/**
	 * Only sets the flag; Bukkit's protected setEnabled also runs onEnable or onDisable.
	 */
	public void setEnabled(boolean enabled) { this.enabled = enabled; }
	public void onEnable() { }
	public void onDisable() { }
	public InputStream getResource(String name) { return getClass().getClassLoader().getResourceAsStream(name); }
	public void saveDefaultConfig() { saveResource("config.yml", false); }

	// By name or alias, as on the real server.
	public PluginCommand getCommand(String name) {
		String wanted = name.toLowerCase(Locale.ROOT);
		return commands.stream().filter(c -> c.getName().equals(wanted) || c.getAliases().contains(wanted)).findFirst().orElse(null);
	}

	public void saveResource(String path, boolean replace) {
		File target = new File(dataFolder, path);
		try (InputStream in = getResource(path)) {
			if (in == null) throw new IllegalArgumentException("No embedded resource " + path);
			// Returns silently; Bukkit logs a warning that the file already exists.
			if (target.exists() && !replace) return;
			target.getParentFile().mkdirs();
			Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			// Bukkit logs this failure instead of throwing.
			throw new UncheckedIOException(e);
		}
	}

	public void reloadConfig() {
		config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
		try (InputStream in = getResource("config.yml")) {
			// Platform default charset here; Bukkit reads the embedded defaults as UTF-8.
			if (in != null) config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(in)));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public FileConfiguration getConfig() {
		if (config == null) reloadConfig();
		return config;
	}

	public void saveConfig() {
		try {
			getConfig().save(new File(dataFolder, "config.yml"));
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Could not save config.yml", e);
		}
	}
}
