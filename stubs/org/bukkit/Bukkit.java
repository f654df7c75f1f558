// Stand-in for Paper's Bukkit (Paper is not served here).
package org.bukkit;

import java.util.UUID;
import org.bukkit.entity.Player;

public final class Bukkit {
	private static Server server;

	private Bukkit() {
	}

	public static Server getServer() { return server; }
	/**
	 * Overwrites silently, whereas Bukkit throws once a server is set.
	 */
	public static void setServer(Server server) { Bukkit.server = server; }
	public static Player getPlayer(UUID id) { return server.getPlayer(id); }
	public static String getMinecraftVersion() { return server.getMinecraftVersion(); }
}
