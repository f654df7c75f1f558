/*
 * Intercepts WorldGuard's block, entity and item delegate events before WorldGuard handles them.
 * Each handler picks the location the action happens at and passes it to handle. handle checks
 * whether the causing player could build there under the event's relevant flags. If not, it marks
 * the event silent and asks DenyMessageService for the message keyed by ActionClassifier. The
 * settings are read on every event, so a reload takes effect without re-registering the listener.
 */
package dev.ralvovex.wglocale.worldguard;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.bukkit.event.DelegateEvent;
import com.sk89q.worldguard.bukkit.event.block.BreakBlockEvent;
import com.sk89q.worldguard.bukkit.event.block.PlaceBlockEvent;
import com.sk89q.worldguard.bukkit.event.block.UseBlockEvent;
import com.sk89q.worldguard.bukkit.event.entity.DamageEntityEvent;
import com.sk89q.worldguard.bukkit.event.entity.DestroyEntityEvent;
import com.sk89q.worldguard.bukkit.event.entity.SpawnEntityEvent;
import com.sk89q.worldguard.bukkit.event.entity.UseEntityEvent;
import com.sk89q.worldguard.bukkit.event.inventory.UseItemEvent;
import com.sk89q.worldguard.protection.flags.StateFlag;

import dev.ralvovex.wglocale.WGLocalePlugin;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/**
 * WorldGuard's deny-event adapter. Runs before WorldGuard's own listeners and, where WorldGuard
 * will deny the action, silences WorldGuard's text and sends the localized one. It never cancels:
 * WorldGuard still decides.
 */
public final class DenyEventBridge implements Listener {
	/**
	 * Read on every event for the current settings.
	 */
	private final WGLocalePlugin plugin;
	/**
	 * Owns the cooldown, so several events from one action still produce at most one message per
	 * cooldown.
	 */
	private final DenyMessageService messages;

	public DenyEventBridge(WGLocalePlugin plugin, DenyMessageService messages) {
		this.plugin = plugin;
		this.messages = messages;
	}

	/**
	 * LOWEST runs first, so setSilent is in place before WorldGuard's listeners see the event.
	 * ignoreCancelled skips events that are already cancelled.
	 */
	@EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
	public void onBreakBlock(BreakBlockEvent event) {
		// Only the first block's location is tested, so the event must carry at least one block;
		// get(0) throws on an empty list.
		handle(event, event.getBlocks().get(0).getLocation());
	}

	@EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
	public void onPlaceBlock(PlaceBlockEvent event) {
		handle(event, event.getBlocks().get(0).getLocation());
	}

	@EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
	public void onUseBlock(UseBlockEvent event) {
		handle(event, event.getBlocks().get(0).getLocation());
	}

	@EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
	public void onSpawnEntity(SpawnEntityEvent event) {
		// Entity events are tested at their target location.
		handle(event, event.getTarget());
	}

	@EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
	public void onDestroyEntity(DestroyEntityEvent event) {
		handle(event, event.getTarget());
	}

	@EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
	public void onUseEntity(UseEntityEvent event) {
		handle(event, event.getTarget());
	}

	@EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
	public void onDamageEntity(DamageEntityEvent event) {
		handle(event, event.getTarget());
	}

	/**
	 * An item is used where the player stands.
	 */
	@EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
	public void onUseItem(UseItemEvent event) {
		// Uses the same first player that handle reads; without a player, handle would return
		// early anyway, and player.getLocation() could not be called.
		Player player = event.getCause().getFirstPlayer();
		if (player != null) {
			handle(event, player.getLocation());
		}
	}

	private void handle(DelegateEvent event, Location location) {
		Player player = event.getCause().getFirstPlayer();
		// Actions not caused by a player, and worlds or players WorldGuard does not protect, are
		// left to WorldGuard.
		if (!plugin.settings().denyEnabled() || player == null
			|| !DirectDenyBridge.shouldWorldGuardProtect(player, location.getWorld())) {
			return;
		}
		// WorldGuard's query needs its own player wrapper, not the Bukkit one.
		LocalPlayer localPlayer = WorldGuardPlugin.inst().wrapPlayer(player);
		// true means WorldGuard would allow the action under the event's flags, so nothing needs
		// saying. The flag set is copied into an array because testBuild takes varargs.
		boolean allowed = WorldGuard.getInstance().getPlatform().getRegionContainer().createQuery()
			.testBuild(BukkitAdapter.adapt(location), localPlayer, event.getRelevantFlags().toArray(new StateFlag[0]));
		// Regions that set their own deny message keep WorldGuard's text.
		if (allowed || plugin.settings().preserveCustomRegionMessages() && DirectDenyBridge.hasExplicitDenyMessage(location)) {
			// preserveCustomRegionMessages alone does nothing; the region must also set a message.
			return;
		}
		// Silencing only suppresses WorldGuard's text; the event is not cancelled, so WorldGuard
		// still blocks the action.
		event.setSilent(true);
		// The cooldown inside sendAction can still drop this message, while the event stays
		// silent.
		messages.sendAction(player, ActionClassifier.classify(event));
	}
}
