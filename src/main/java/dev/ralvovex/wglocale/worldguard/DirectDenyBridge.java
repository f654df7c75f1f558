/*
 * Stops a player from mounting or leaving a tameable vehicle where WorldGuard denies ride and
 * interact, cancels the event and sends a translated message through DenyMessageService. A mount
 * is handled by two listeners on the same event. beforeMount runs at LOWEST, decides, and stores
 * the player's prior WorldGuard-owned metadata in mountSnapshots. afterMount runs at MONITOR,
 * after every other listener, and restores that metadata. A dismount is checked in one listener,
 * and both paths skip worlds without regions and players with bypass.
 */
package dev.ralvovex.wglocale.worldguard;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.flags.Flags;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import dev.ralvovex.wglocale.WGLocalePlugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Tameable;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityMountEvent;
import org.bukkit.event.vehicle.VehicleExitEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

public final class DirectDenyBridge implements Listener {
	/**
	 * The metadata key that is read, overwritten with the current time and then restored around a
	 * denied mount.
	 */
	private static final String WG_DENY_MESSAGE_KEY = "worldguard.region.lastMessage";

	private final WGLocalePlugin plugin;
	private final DenyMessageService messages;
	private final Plugin worldGuardPlugin;
	/**
	 * Keyed by the event object itself, so the MONITOR listener finds the entry that the LOWEST
	 * listener wrote during the same dispatch; the concurrent map allows access from any thread.
	 */
	private final Map<EntityMountEvent, MetadataSnapshot> mountSnapshots = new ConcurrentHashMap<>();

	public DirectDenyBridge(WGLocalePlugin plugin, DenyMessageService messages) {
		this.plugin = plugin;
		this.messages = messages;
		// Fails at construction when WorldGuard is absent, because its plugin handle owns the
		// metadata value written below and identifies WorldGuard's entry in worldGuardMetadata.
		Plugin worldGuard = plugin.getServer().getPluginManager().getPlugin("WorldGuard");
		if (worldGuard == null) {
			throw new IllegalStateException("WorldGuard is not loaded");
		}
		this.worldGuardPlugin = worldGuard;
	}

	@EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
	public void beforeMount(EntityMountEvent event) {
		// Only player riders are handled; other entities mounting anything pass through untouched.
		if (!plugin.settings().denyEnabled() || !(event.getEntity() instanceof Player player)) {
			return;
		}
		Entity mount = event.getMount();
		if (!shouldWorldGuardProtect(player, mount.getWorld())) {
			return;
		}

		Location location = mount.getLocation();
		LocalPlayer localPlayer = WorldGuardPlugin.inst().wrapPlayer(player);
		// Permission is tested at the mount's location, not the player's, and requires build
		// access under the RIDE and INTERACT flags together.
		boolean allowed = WorldGuard.getInstance().getPlatform().getRegionContainer().createQuery()
			.testBuild(BukkitAdapter.adapt(location), localPlayer, Flags.RIDE, Flags.INTERACT);
		if (allowed) {
			return;
		}
		// When custom region messages are preserved and any region here sets a deny message, this
		// returns before cancelling, leaving the event and its message to WorldGuard.
		if (plugin.settings().preserveCustomRegionMessages() && hasExplicitDenyMessage(location)) {
			return;
		}

		// Mark WorldGuard's own deny message as just sent so it stays silent; restored in afterMount.
		MetadataValue previous = worldGuardMetadata(player, WG_DENY_MESSAGE_KEY);
		// The snapshot is taken before the overwrite, so it holds the value that existed before;
		// previous is null when WorldGuard had set none.
		mountSnapshots.put(event, new MetadataSnapshot(player, previous));
		player.setMetadata(WG_DENY_MESSAGE_KEY, new FixedMetadataValue(worldGuardPlugin, System.currentTimeMillis()));
		event.setCancelled(true);
		messages.sendAction(player, "ride-entity");
	}

	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = false)
	public void afterMount(EntityMountEvent event) {
		// remove both reads and clears the entry; null means beforeMount did not step in for this
		// event.
		MetadataSnapshot snapshot = mountSnapshots.remove(event);
		if (snapshot == null) {
			return;
		}
		// Drops the timestamp written in beforeMount, then reinstates the earlier value if one
		// existed, so the player's WorldGuard metadata ends as it was before the mount.
		snapshot.player().removeMetadata(WG_DENY_MESSAGE_KEY, worldGuardPlugin);
		if (snapshot.previous() != null) {
			snapshot.player().setMetadata(WG_DENY_MESSAGE_KEY, snapshot.previous());
		}
	}

	@EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
	public void onVehicleExit(VehicleExitEvent event) {
		if (!plugin.settings().denyEnabled()) {
			return;
		}
		Vehicle vehicle = event.getVehicle();
		// Only Tameable vehicles ridden by a player are checked; boats, minecarts and non-player
		// passengers leave freely.
		if (!(vehicle instanceof Tameable) || !(event.getExited() instanceof Player player)) {
			return;
		}
		if (!shouldWorldGuardProtect(player, vehicle.getWorld())) {
			return;
		}

		LocalPlayer localPlayer = WorldGuardPlugin.inst().wrapPlayer(player);
		boolean allowed = WorldGuard.getInstance().getPlatform().getRegionContainer().createQuery()
			.testBuild(BukkitAdapter.adapt(vehicle.getLocation()), localPlayer, Flags.RIDE, Flags.INTERACT);
		if (!allowed) {
			event.setCancelled(true);
			messages.sendDismount(player);
		}
	}

	/**
	 * Returns false when the world's WorldGuard config disables regions, or when the player holds
	 * bypass; the bypass is checked against the player's own world, not the world argument.
	 */
	static boolean shouldWorldGuardProtect(Player player, World world) {
		boolean worldUsesRegions = WorldGuard.getInstance().getPlatform().getGlobalStateManager()
			.get(BukkitAdapter.adapt(world)).useRegions;
		if (!worldUsesRegions) {
			return false;
		}
		LocalPlayer localPlayer = WorldGuardPlugin.inst().wrapPlayer(player);
		return !WorldGuard.getInstance().getPlatform().getSessionManager()
			.hasBypass(localPlayer, localPlayer.getWorld());
	}

	/**
	 * True when at least one region applicable at the location carries its own deny-message flag
	 * value.
	 */
	static boolean hasExplicitDenyMessage(Location location) {
		for (ProtectedRegion region : WorldGuard.getInstance().getPlatform().getRegionContainer().createQuery()
			.getApplicableRegions(BukkitAdapter.adapt(location)).getRegions()) {
			if (region.getFlag(Flags.DENY_MESSAGE) != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Several plugins may attach values under one key, so this picks the one whose owner is the
	 * WorldGuard plugin instance by identity, or null.
	 */
	private MetadataValue worldGuardMetadata(Player player, String key) {
		for (MetadataValue value : player.getMetadata(key)) {
			if (value.getOwningPlugin() == worldGuardPlugin) {
				return value;
			}
		}
		return null;
	}

	private record MetadataSnapshot(Player player, MetadataValue previous) {
	}
}
