// Stand-in for Paper's PluginCommand (Paper is not served here).
package org.bukkit.command;

import java.util.List;
import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
	private final Plugin plugin;
	/**
	 * Starts null here; in Bukkit the owning plugin is the default executor.
	 */
	private CommandExecutor executor;
	private TabCompleter completer;

	public PluginCommand(String name, List<String> aliases, Plugin plugin) { super(name, aliases); this.plugin = plugin; }

	public void setExecutor(CommandExecutor executor) { this.executor = executor; }
	public CommandExecutor getExecutor() { return executor; }
	public void setTabCompleter(TabCompleter completer) { this.completer = completer; }
	public TabCompleter getTabCompleter() { return completer; }
	public Plugin getPlugin() { return plugin; }
}
