// Stand-in for Paper's PluginManager (Paper is not served here).
package org.bukkit.plugin;

import java.lang.reflect.*;
import java.util.*;
import java.util.logging.Level;
import org.bukkit.event.*;
import org.bukkit.plugin.java.JavaPlugin;

public final class PluginManager {
	private final List<Plugin> plugins = new ArrayList<>();
	private final List<Handler> handlers = new ArrayList<>();

	private record Handler(Plugin plugin, Listener listener, Method method, EventHandler spec) { }

	public Plugin[] getPlugins() { return plugins.toArray(new Plugin[0]); }

	public Plugin getPlugin(String name) {
		return plugins.stream().filter(plugin -> plugin.getName().equals(name)).findFirst().orElse(null);
	}

	// For Server.enablePlugin: a plugin whose onEnable throws is logged and disabled.
	public void enablePlugin(Plugin plugin) {
		if (!plugins.contains(plugin)) plugins.add(plugin);
		if (plugin.isEnabled()) return;
		((JavaPlugin) plugin).setEnabled(true);
		try {
			plugin.onEnable();
		} catch (Throwable e) {
			log(plugin, e);
			disablePlugin(plugin);
		}
	}

	public void disablePlugin(Plugin plugin) {
		if (!plugin.isEnabled()) return;
		((JavaPlugin) plugin).setEnabled(false);
		handlers.removeIf(handler -> handler.plugin() == plugin);
		try {
			plugin.onDisable();
		} catch (Throwable e) {
			log(plugin, e);
		}
	}

	// For Server.stop: in reverse order of enabling.
	public void disablePlugins() {
		for (int i = plugins.size() - 1; i >= 0; i--) disablePlugin(plugins.get(i));
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		// Only the class's own declared methods are scanned, and any one-parameter method
		// qualifies, whereas Bukkit also picks up inherited public handlers and refuses
		// registration for a disabled plugin.
		for (Method method : listener.getClass().getDeclaredMethods()) {
			EventHandler spec = method.getAnnotation(EventHandler.class);
			if (spec == null || method.getParameterCount() != 1) continue;
			method.setAccessible(true);
			handlers.add(new Handler(plugin, listener, method, spec));
		}
	}

	/**
	 * Handlers match by isInstance, so a PlayerMoveEvent handler also receives
	 * PlayerTeleportEvent, which Bukkit keeps apart through its separate handler list.
	 */
	public void callEvent(Event event) {
		// A copy, as handlers may register or disable; the sort is stable, keeping registration order.
		List<Handler> targets = handlers.stream().filter(handler -> handler.method().getParameterTypes()[0].isInstance(event))
			.sorted(Comparator.comparing((Handler handler) -> handler.spec().priority())).toList();
		for (Handler handler : targets) {
			if (!handler.plugin().isEnabled() || handler.spec().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
			try {
				handler.method().invoke(handler.listener(), event);
			} catch (ReflectiveOperationException e) {
				log(handler.plugin(), e instanceof InvocationTargetException thrown ? thrown.getCause() : e);
			}
		}
	}

	private static void log(Plugin plugin, Throwable e) {
		plugin.getLogger().log(Level.SEVERE, "Error in plugin " + plugin.getName(), e);
	}
}
