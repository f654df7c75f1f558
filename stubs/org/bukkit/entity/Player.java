// Stand-in for Paper's Player (Paper is not served here).
package org.bukkit.entity;

import java.util.*;
import org.bukkit.*;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.*;
import org.bukkit.metadata.*;
import org.bukkit.plugin.Plugin;

public final class Player implements Entity, CommandSender, Metadatable {
	private final String name;
	private final UUID id;
	private final Locale locale;
	private final Set<String> permissions;
	private final List<String> received = new ArrayList<>();
	private final Map<String, List<MetadataValue>> metadata = new HashMap<>();
	private Location location;
	private Entity vehicle;

	public Player(String name, Locale locale, Collection<String> permissions, Location location) {
		this.name = name;
		// Matches an offline-mode server's UUID for the name; online servers use the account's
		// UUID instead.
		this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
		this.locale = locale;
		this.permissions = new HashSet<>(permissions);
		this.location = location.clone();
	}

	public String getName() { return name; }
	public UUID getUniqueId() { return id; }
	public Locale locale() { return locale; }
	public Location getLocation() { return location.clone(); }
	public World getWorld() { return location.getWorld(); }
	// "-name" takes a permission away, as a permissions plugin setting it false would.
	public boolean hasPermission(String permission) {
		return !permissions.contains("-" + permission) && (permissions.contains(permission) || Arrays.stream(Bukkit.getServer().getPluginManager().getPlugins())
			.anyMatch(plugin -> plugin.isEnabled() && plugin.getPluginMeta().getDefaultPermissions().contains(permission)));
	}

	public List<String> received() { return received; }
	/**
	 * A teleport carries the vehicle along here, whereas Paper dismounts a riding player unless
	 * told to keep the vehicle.
	 */
	public boolean teleport(Location to) { return move(to, true); }
	public Entity getVehicle() { return vehicle; }
	public void setVehicle(Entity vehicle) { this.vehicle = vehicle; } // stand-in only, for the Server
	public List<MetadataValue> getMetadata(String key) { return List.copyOf(metadata.getOrDefault(key, List.of())); }

	// Stand-in only, for Server.move and teleport: moves unless a listener cancels the event.
	public boolean move(Location to, boolean teleport) {
		PlayerMoveEvent event = teleport ? new PlayerTeleportEvent(this, getLocation(), to) : new PlayerMoveEvent(this, getLocation(), to);
		Bukkit.getServer().getPluginManager().callEvent(event);
		if (event.isCancelled()) return false;
		location = to.clone();
		// The vehicle goes where its rider goes.
		return vehicle == null || vehicle.teleport(to);
	}

	public void setMetadata(String key, MetadataValue value) {
		removeMetadata(key, value.getOwningPlugin());
		metadata.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
	}

	public void removeMetadata(String key, Plugin owningPlugin) {
		metadata.getOrDefault(key, new ArrayList<>()).removeIf(value -> value.getOwningPlugin() == owningPlugin);
	}
}
