// Stand-in for WorldGuard 7.0.18's WorldGuardPlugin (WorldGuard is not served here).
package com.sk89q.worldguard.bukkit;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.*;
import com.sk89q.worldguard.bukkit.event.DelegateEvent;
import com.sk89q.worldguard.bukkit.event.block.AbstractBlockEvent;
import com.sk89q.worldguard.bukkit.event.entity.AbstractEntityEvent;
import com.sk89q.worldguard.config.ConfigurationManager;
import com.sk89q.worldguard.internal.platform.*;
import com.sk89q.worldguard.protection.flags.*;
import com.sk89q.worldguard.protection.regions.*;
import com.sk89q.worldguard.session.SessionManager;
import io.papermc.paper.plugin.configuration.PluginMeta;
import java.io.File;
import java.util.*;
import net.kyori.adventure.text.Component;
import org.bukkit.command.CommandExecutor;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityMountEvent;
import org.bukkit.event.*;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.java.JavaPlugin;

// Also WorldGuard's protection listener for the delegate events.
public final class WorldGuardPlugin extends JavaPlugin implements Listener {
	private static WorldGuardPlugin instance;

	public static WorldGuardPlugin inst() { return instance; }
	public LocalPlayer wrapPlayer(Player player) { return new LocalPlayer(player); }

	// Stand-in: the meta the host enables WorldGuard with.
	public static PluginMeta meta(String version) {
		return new PluginMeta("WorldGuard", version, WorldGuardPlugin.class.getName(), Map.of("worldguard", List.of("wg"), "region", List.of("rg")));
	}

	@Override
	public void onEnable() {
		instance = this;
		SessionManager sessions = new SessionManager();
		// Configuration is never read from a file here, so every world gets default settings with
		// regions on, unlike WorldGuard, which loads its config.yml and per-world configuration.
		WorldGuard.getInstance().setPlatform(new WorldGuardPlatform(new RegionContainer(new File(getServer().getWorldContainer(),
			"plugins/WorldGuard/worlds")), sessions, new ConfigurationManager(), new StringMatcher()));
		getServer().getPluginManager().registerEvents(this, this);
		getServer().getPluginManager().registerEvents(sessions, this);
		CommandExecutor reply = (sender, command, label, args) -> {
			sender.sendMessage(Component.text(("WorldGuard: /" + label + " " + String.join(" ", args)).trim()));
			return true;
		};
		// The shared executor only echoes the command line back and returns true, whereas
		// WorldGuard's /worldguard and /region commands manage configuration and regions.
		getCommand("worldguard").setExecutor(reply);
		getCommand("region").setExecutor(reply);
	}

	@Override
	public void onDisable() { instance = null; }

	@EventHandler(ignoreCancelled = true)
	private void onDelegate(DelegateEvent event) {
		Player player = event.getCause().getFirstPlayer();
		// Events whose cause holds no player go through unchecked here, whereas WorldGuard also
		// judges non-player causes such as pistons or fire.
		if (player == null) return;
		org.bukkit.Location at = event instanceof AbstractBlockEvent e ? e.getBlocks().get(0).getLocation()
			: event instanceof AbstractEntityEvent e ? e.getTarget() : player.getLocation();
		// "BreakBlockEvent" -> "break that block", "DamageEntityEvent" -> "damage that".
		String[] words = event.getClass().getSimpleName().split("(?=[A-Z])");
		protect(event, player, at, event.isSilent(), words[0].toLowerCase() + " that" + (words[1].equals("Block") ? " block" : ""),
			event.getRelevantFlags().toArray(new StateFlag[0]));
	}

	// Also sees mounts already cancelled, so that another plugin's lastMessage mark keeps it quiet.
	@EventHandler
	private void onMount(EntityMountEvent event) {
		if (event.getEntity() instanceof Player player) protect(event, player, event.getMount().getLocation(), false, "ride that", Flags.RIDE, Flags.INTERACT);
	}

	private void protect(Cancellable event, Player player, org.bukkit.Location at, boolean silent, String what, StateFlag... flags) {
		LocalPlayer local = wrapPlayer(player);
		WorldGuardPlatform platform = WorldGuard.getInstance().getPlatform();
		Location where = BukkitAdapter.adapt(at);
		RegionQuery query = platform.getRegionContainer().createQuery();
		if (!platform.getGlobalStateManager().get(BukkitAdapter.adapt(at.getWorld())).useRegions
			|| platform.getSessionManager().hasBypass(local, BukkitAdapter.adapt(at.getWorld()))
			|| query.testBuild(where, local, flags)) return;
		event.setCancelled(true);
		long now = System.currentTimeMillis();
		if (silent || player.getMetadata("worldguard.region.lastMessage").stream()
			.anyMatch(v -> v.getOwningPlugin() == this && now - v.asLong() < 500)) return;
		player.setMetadata("worldguard.region.lastMessage", new FixedMetadataValue(this, now));
		local.printRaw(query.getApplicableRegions(where).queryValue(local, Flags.DENY_MESSAGE).replace("%what%", what));
	}
}
