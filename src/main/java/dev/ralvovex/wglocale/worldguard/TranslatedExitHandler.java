/*
 * Session handler that tracks WorldGuard's EXIT state flag, blocks a player from leaving areas
 * that deny exit and shows a deny message. FlagValueChangeHandler calls onInitialValue once, then
 * onSetValue or onAbsentValue as the flag's value changes between moves. update caches the deny
 * message, whether a region set it, and exit-via-teleport from the last set where exit was denied.
 * A later blocked exit uses that cache, and it shares the static dependencies and inclusive
 * per-session cooldown of the entry handler.
 */
package dev.ralvovex.wglocale.worldguard;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.flags.Flags;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.flags.StringFlag;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import com.sk89q.worldguard.session.MoveType;
import com.sk89q.worldguard.session.Session;
import com.sk89q.worldguard.session.handler.FlagValueChangeHandler;
import com.sk89q.worldguard.session.handler.Handler;

import dev.ralvovex.wglocale.WGLocalePlugin;
import dev.ralvovex.wglocale.lang.LocaleManager;
import dev.ralvovex.wglocale.text.TextRenderer;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class TranslatedExitHandler extends FlagValueChangeHandler<StateFlag.State> {
	public static final Factory FACTORY = new Factory();

	private static volatile WGLocalePlugin plugin;
	private static volatile LocaleManager locales;
	private static volatile TextRenderer text;

	/**
	 * The three cached fields describe the area being left, not the destination, and stay
	 * unchanged while exit is allowed, because update returns early then.
	 */
	private String storedMessage;
	private boolean storedMessageExplicit;
	private boolean exitViaTeleport;
	/**
	 * Per-session time of the last exit message; zero at start, so the first denial is shown.
	 */
	private long lastMessage;

	private TranslatedExitHandler(Session session) {
		super(session, Flags.EXIT);
	}

	public static void configure(WGLocalePlugin plugin, LocaleManager locales, TextRenderer text) {
		TranslatedExitHandler.plugin = plugin;
		TranslatedExitHandler.locales = locales;
		TranslatedExitHandler.text = text;
	}

	@Override
	protected void onInitialValue(LocalPlayer player, ApplicableRegionSet set, StateFlag.State value) {
		update(player, set, StateFlag.test(value));
	}

	@Override
	protected boolean onSetValue(
		LocalPlayer player,
		Location from,
		Location to,
		ApplicableRegionSet toSet,
		StateFlag.State currentValue,
		StateFlag.State lastValue,
		MoveType moveType
	) {
		if (getSession().getManager().hasBypass(player, (World) from.getExtent())) {
			return true;
		}

		boolean lastAllowed = StateFlag.test(lastValue);
		boolean allowed = StateFlag.test(currentValue);
		// A block happens only on the change from denied to allowed, that is, when stepping out of
		// a deny-exit area. A teleport passes if that area allowed exit via teleport, and a true
		// EXIT_OVERRIDE at the destination also lets the move through.
		if (allowed && !lastAllowed) {
			boolean allowedViaTeleport = moveType.isTeleport() && exitViaTeleport;
			if (!allowedViaTeleport) {
				Boolean override = toSet.queryValue(player, Flags.EXIT_OVERRIDE);
				if (override == null || !override) {
					if (moveType.isCancellable()) {
						send(player);
						// Returning before update keeps the cached values of the area the player
						// is still inside.
						return false;
					}
				}
			}
		}

		// Called on every passed move, but it only overwrites the cache when the new value denies
		// exit.
		update(player, toSet, allowed);
		return true;
	}

	@Override
	protected boolean onAbsentValue(
		LocalPlayer player,
		Location from,
		Location to,
		ApplicableRegionSet toSet,
		StateFlag.State lastValue,
		MoveType moveType
	) {
		// Runs when the destination has no EXIT value at all. Blocking depends on whether the
		// previous value denied exit, as in onSetValue.
		if (getSession().getManager().hasBypass(player, (World) from.getExtent())) {
			return true;
		}
		// The same rule as onSetValue with the destination treated as allowing exit. Leaving a
		// denied area for one with no EXIT value is blocked unless teleport or override permits
		// it.
		if (!StateFlag.test(lastValue) && !(moveType.isTeleport() && exitViaTeleport)) {
			Boolean override = toSet.queryValue(player, Flags.EXIT_OVERRIDE);
			if (override == null || !override) {
				if (moveType.isCancellable()) {
					send(player);
					return false;
				}
			}
		}
		return true;
	}

	private void update(LocalPlayer player, ApplicableRegionSet set, boolean allowed) {
		if (allowed) {
			return;
		}
		// All three values are queried from the given set, which is the area now denying exit, so
		// a later send shows that area's message.
		this.storedMessage = set.queryValue(player, Flags.EXIT_DENY_MESSAGE);
		this.storedMessageExplicit = hasExplicitFlag(set, Flags.EXIT_DENY_MESSAGE);
		this.exitViaTeleport = set.testState(player, Flags.EXIT_VIA_TELEPORT);
	}

	private void send(LocalPlayer player) {
		long now = System.currentTimeMillis();
		if (now - lastMessage <= plugin.settings().movementCooldownMillis()) {
			return;
		}
		lastMessage = now;

		if (!plugin.settings().movementEnabled()
			|| plugin.settings().preserveCustomRegionMessages() && storedMessageExplicit) {
			// The legacy path shows the message cached from the area being left; it can be null if
			// no deny message was resolved there.
			WorldGuardLegacyRenderer.send(player, storedMessage);
			return;
		}

		Player target = Bukkit.getPlayer(player.getUniqueId());
		if (target == null) {
			return;
		}
		String language = locales.languageFor(target);
		text.display(
			target,
			text.component(language, "messages.exit-deny", Map.of()),
			plugin.settings().movementDisplay()
		);
	}

	private boolean hasExplicitFlag(ApplicableRegionSet set, StringFlag flag) {
		for (ProtectedRegion region : set.getRegions()) {
			if (region.getFlag(flag) != null) {
				return true;
			}
		}
		return false;
	}

	public static final class Factory extends Handler.Factory<TranslatedExitHandler> {
		@Override
		public TranslatedExitHandler create(Session session) {
			return new TranslatedExitHandler(session);
		}
	}
}
