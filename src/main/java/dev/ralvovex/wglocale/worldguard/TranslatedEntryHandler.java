/*
 * WorldGuard session handler that blocks a player from crossing into regions whose entry flag
 * denies them and shows a deny message. Factory creates one instance per session. The plugin,
 * locales and renderer come from static fields that configure must set before any handler sends.
 * The message is either WorldGuard's own entry-deny text through WorldGuardLegacyRenderer or the
 * translated messages.entry-deny in the player's language, throttled per session.
 */
package dev.ralvovex.wglocale.worldguard;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.flags.Flags;
import com.sk89q.worldguard.protection.flags.StringFlag;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import com.sk89q.worldguard.session.MoveType;
import com.sk89q.worldguard.session.Session;
import com.sk89q.worldguard.session.handler.Handler;

import dev.ralvovex.wglocale.WGLocalePlugin;
import dev.ralvovex.wglocale.lang.LocaleManager;
import dev.ralvovex.wglocale.text.TextRenderer;

import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class TranslatedEntryHandler extends Handler {
	public static final Factory FACTORY = new Factory();

	/**
	 * Shared by every session's handler; volatile so values set by configure are visible to
	 * whichever thread runs the handlers.
	 */
	private static volatile WGLocalePlugin plugin;
	private static volatile LocaleManager locales;
	private static volatile TextRenderer text;

	/**
	 * Time of the last message sent for this session; it starts at zero, so the first denial is
	 * always shown.
	 */
	private long lastMessage;

	private TranslatedEntryHandler(Session session) {
		super(session);
	}

	public static void configure(WGLocalePlugin plugin, LocaleManager locales, TextRenderer text) {
		TranslatedEntryHandler.plugin = plugin;
		TranslatedEntryHandler.locales = locales;
		TranslatedEntryHandler.text = text;
	}

	@Override
	public boolean onCrossBoundary(
		LocalPlayer player,
		Location from,
		Location to,
		ApplicableRegionSet set,
		Set<ProtectedRegion> entered,
		Set<ProtectedRegion> exited,
		MoveType moveType
	) {
		boolean allowed = set.testState(player, Flags.ENTRY);
		// Bypass is judged in the destination world. A denied but non-cancellable move is let
		// through with no message, since it cannot be blocked.
		if (!getSession().getManager().hasBypass(player, (World) to.getExtent()) && !allowed) {
			if (moveType.isCancellable()) {
				send(player, set);
				return false;
			}
		}
		return true;
	}

	private void send(LocalPlayer player, ApplicableRegionSet set) {
		long now = System.currentTimeMillis();
		// The move is blocked even when the message is skipped. With a 1000 ms cooldown, a message
		// sent at 5000 suppresses denials at 5800 and 6000, because the comparison is inclusive,
		// and the next message goes at 6001.
		if (now - lastMessage <= plugin.settings().movementCooldownMillis()) {
			return;
		}
		lastMessage = now;

		String flagMessage = set.queryValue(player, Flags.ENTRY_DENY_MESSAGE);
		boolean explicitFlag = hasExplicitFlag(set, Flags.ENTRY_DENY_MESSAGE);
		// The && binds first, so WorldGuard's text is used when translation is off, or when custom
		// messages are preserved and a region sets entry-deny-message explicitly.
		if (!plugin.settings().movementEnabled()
			|| plugin.settings().preserveCustomRegionMessages() && explicitFlag) {
			WorldGuardLegacyRenderer.send(player, flagMessage);
			return;
		}

		// Translated output needs the Bukkit player; if no online player matches the UUID, nothing
		// is shown.
		Player target = Bukkit.getPlayer(player.getUniqueId());
		if (target == null) {
			return;
		}
		String language = locales.languageFor(target);
		text.display(
			target,
			text.component(language, "messages.entry-deny", Map.of()),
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

	public static final class Factory extends Handler.Factory<TranslatedEntryHandler> {
		@Override
		public TranslatedEntryHandler create(Session session) {
			return new TranslatedEntryHandler(session);
		}
	}
}
