// Stand-in for Paper's Plugin (Paper is not served here).
package org.bukkit.plugin;

import io.papermc.paper.plugin.configuration.PluginMeta;
import java.io.File;
import java.util.logging.Logger;
import org.bukkit.Server;

public interface Plugin {
	String getName();
	PluginMeta getPluginMeta();
	boolean isEnabled();
	Logger getLogger();
	Server getServer();
	File getDataFolder();
	void onEnable();
	void onDisable();
}
