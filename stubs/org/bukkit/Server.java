// Stand-in for Paper's Server plus the host's own part (Paper is not served here).
package org.bukkit;

import io.papermc.paper.plugin.configuration.PluginMeta;
import java.io.*;
import java.util.*;
import java.util.function.Consumer;
import java.util.logging.Logger;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.command.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.event.entity.EntityMountEvent;
import org.bukkit.event.player.*;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.event.vehicle.VehicleExitEvent;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;

public final class Server {
	private final File folder;
	private final String minecraftVersion;
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, World> worlds = new HashMap<>();
	private final Map<UUID, Player> players = new LinkedHashMap<>();
	private final ConsoleCommandSender console = new ConsoleCommandSender();
	private Consumer<String> output = line -> { };

	public Server(File folder, String minecraftVersion) {
		this.folder = folder;
		this.minecraftVersion = minecraftVersion;
		Bukkit.setServer(this);
	}

	public String getMinecraftVersion() { return minecraftVersion; }
	public PluginManager getPluginManager() { return pluginManager; }
	public Logger getLogger() { return Logger.getLogger("Minecraft"); }
	public File getWorldContainer() { return folder; }
	/**
	 * Creates an empty world for any unknown name, where Bukkit returns null for a world that is
	 * not loaded.
	 */
	public World getWorld(String name) { return worlds.computeIfAbsent(name, World::new); }
	public Player getPlayer(UUID id) { return players.get(id); }
	public ConsoleCommandSender getConsoleSender() { return console; }
	public void setOutput(Consumer<String> output) { this.output = output; }
	public boolean move(Player player, Location to) { return player.move(to, false); }
	public void stop() { pluginManager.disablePlugins(); }

	/**
	 * Matches the name case-sensitively, while Bukkit's getPlayerExact ignores case.
	 */
	public Player getPlayerExact(String name) {
		return players.values().stream().filter(player -> player.getName().equals(name)).findFirst().orElse(null);
	}

	public void enablePlugin(JavaPlugin plugin, PluginMeta meta) {
		plugin.init(this, meta);
		pluginManager.enablePlugin(plugin);
	}

	public JavaPlugin loadPlugin() {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			PluginMeta meta = PluginMeta.parse(in);
			JavaPlugin plugin = (JavaPlugin) Class.forName(meta.getMainClass(), true, loader).getDeclaredConstructor().newInstance();
			enablePlugin(plugin, meta);
			return plugin;
		} catch (IOException | ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot load the plugin of plugin.yml", e);
		}
	}

	public Player join(String name, Locale locale, Collection<String> permissions) {
		Player player = new Player(name, locale, permissions, new Location(getWorld("world"), 0, 64, 0));
		players.put(player.getUniqueId(), player);
		return player;
	}

	/**
	 * Plain chat fires no chat event here and only reaches the log; only slash commands pass
	 * through a cancellable preprocess event before dispatch.
	 */
	public void chat(Player player, String line) {
		if (!line.startsWith("/")) getLogger().info("<" + player.getName() + "> " + line);
		else if (allowed(new PlayerCommandPreprocessEvent(player, line))) dispatchCommand(player, line.substring(1));
	}

	public void consoleCommand(String line) {
		if (allowed(new ServerCommandEvent(console, line))) dispatchCommand(console, line);
	}

	/**
	 * Only commands of enabled plugins are found; this stub has no vanilla or Bukkit built-in
	 * commands, so even help is unknown.
	 */
	public boolean dispatchCommand(CommandSender sender, String line) {
		String[] words = line.trim().split("\\s+");
		String label = label(words[0]);
		PluginCommand command = find(label);
		if (command == null || command.getExecutor() == null) {
			sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
			return false;
		}
		if (command.getExecutor().onCommand(sender, command, label, Arrays.copyOfRange(words, 1, words.length))) return true;
		sender.sendMessage(Component.text(command.getUsage()));
		return false;
	}

	// "wgl " gives the args [""], as a client asking about the first argument sends it.
	public List<String> tabComplete(CommandSender sender, String line) {
		String[] words = line.split(" ", -1);
		String label = label(words[0]);
		PluginCommand command = find(label);
		List<String> result = command == null || command.getTabCompleter() == null ? null
			: command.getTabCompleter().onTabComplete(sender, command, label, Arrays.copyOfRange(words, 1, words.length));
		return result == null ? List.of() : result;
	}

	public boolean mount(Player player, Entity mount) {
		if (!allowed(new EntityMountEvent(player, mount))) return false;
		player.setVehicle(mount);
		return true;
	}

	public boolean dismount(Player player) {
		if (!(player.getVehicle() instanceof Vehicle vehicle) || !allowed(new VehicleExitEvent(vehicle, player))) return false;
		player.setVehicle(null);
		return true;
	}

	public void quit(Player player) {
		pluginManager.callEvent(new PlayerQuitEvent(player));
		players.remove(player.getUniqueId());
	}

	// Stand-in only: CommandSender's sendMessage and sendActionBar land here.
	public void deliver(CommandSender sender, String kind, Component message) {
		String text = PlainTextComponentSerializer.plainText().serialize(message);
		sender.received().add(kind + ": " + text);
		output.accept("[" + sender.getName() + " " + kind + "] " + text);
	}

	private <E extends Event & Cancellable> boolean allowed(E event) {
		pluginManager.callEvent(event);
		return !event.isCancelled();
	}

	// Lowercased, without a "plugin:" namespace.
	private static String label(String word) {
		String lower = word.toLowerCase(Locale.ROOT);
		return lower.substring(lower.indexOf(':') + 1);
	}

	private PluginCommand find(String label) {
		for (Plugin plugin : pluginManager.getPlugins()) {
			if (plugin.isEnabled() && plugin instanceof JavaPlugin java && java.getCommand(label) != null) return java.getCommand(label);
		}
		return null;
	}
}
