/*
 * Names a WorldGuard delegate event by the locale key that later becomes "actions.<key>". classify
 * tests the event's type in a fixed order and returns a key from ACTION_KEYS, and actionKeys
 * exposes the whole list for callers that need every key.
 */
package dev.ralvovex.wglocale.worldguard;

import com.sk89q.worldguard.bukkit.event.DelegateEvent;
import com.sk89q.worldguard.bukkit.event.block.BreakBlockEvent;
import com.sk89q.worldguard.bukkit.event.block.PlaceBlockEvent;
import com.sk89q.worldguard.bukkit.event.block.UseBlockEvent;
import com.sk89q.worldguard.bukkit.event.entity.DamageEntityEvent;
import com.sk89q.worldguard.bukkit.event.entity.DestroyEntityEvent;
import com.sk89q.worldguard.bukkit.event.entity.SpawnEntityEvent;
import com.sk89q.worldguard.bukkit.event.entity.UseEntityEvent;
import com.sk89q.worldguard.bukkit.event.inventory.UseItemEvent;

import java.util.List;

import org.bukkit.entity.Player;

/**
 * Maps WorldGuard's delegate events to the action keys under "actions." in the locale files.
 */
public final class ActionClassifier {
	/**
	 * Built with List.of, so it is immutable. It also holds ride-entity, which classify never
	 * returns.
	 */
	private static final List<String> ACTION_KEYS = List.of(
		"generic", "break-block", "place-block", "use-block", "place-entity", "break-entity",
		"use-entity", "ride-entity", "damage-entity", "pvp", "use-item"
	);

	private ActionClassifier() {
	}

	/**
	 * Returns the same immutable list each time, so a caller that tries to add or remove gets
	 * UnsupportedOperationException.
	 */
	public static List<String> actionKeys() {
		return ACTION_KEYS;
	}

	/**
	 * Damage to a player is pvp. Event types without a key of their own are generic.
	 */
	public static String classify(DelegateEvent event) {
		// The first matching instanceof wins, so an event that is an instance of two listed types
		// gets the key of the earlier check.
		if (event instanceof BreakBlockEvent) return "break-block";
		if (event instanceof PlaceBlockEvent) return "place-block";
		if (event instanceof UseBlockEvent) return "use-block";
		if (event instanceof SpawnEntityEvent) return "place-entity";
		if (event instanceof DestroyEntityEvent) return "break-entity";
		if (event instanceof UseEntityEvent) return "use-entity";
		if (event instanceof DamageEntityEvent damage) {
			// The key depends only on the damaged entity: a Horse target gives damage-entity, and
			// a Player target gives pvp whatever caused the damage.
			return damage.getEntity() instanceof Player ? "pvp" : "damage-entity";
		}
		if (event instanceof UseItemEvent) return "use-item";
		// Any other DelegateEvent subtype falls through to here.
		return "generic";
	}
}
