package dev.ralvovex.wglocale.worldguard;

import dev.ralvovex.wglocale.WGLocalePlugin;
import dev.ralvovex.wglocale.lang.LocaleManager;
import dev.ralvovex.wglocale.text.TextRenderer;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Sends the localized deny and dismount messages, through the configured deny display.
 */
public final class DenyMessageService implements Listener {
	private final WGLocalePlugin plugin;
	private final LocaleManager locales;
	private final TextRenderer text;
	/**
	 * One entry per player for deny and dismount messages alike, so a burst of both gives one
	 * message. Epoch millis of the last message sent.
	 */
	private final Map<UUID, Long> lastMessage = new ConcurrentHashMap<>();

	public DenyMessageService(WGLocalePlugin plugin, LocaleManager locales, TextRenderer text) {
		this.plugin = plugin;
		this.locales = locales;
		this.text = text;
	}

	public void sendAction(Player player, String actionKey) {
		if (!ready(player, "messages.deny " + actionKey)) {
			return;
		}
		String language = locales.languageFor(player);
		String action = locales.raw(language, "actions." + actionKey);
		text.display(player, text.component(language, "messages.deny", Map.of("action", action)), plugin.settings().denyDisplay());
	}

	public void sendDismount(Player player) {
		if (!ready(player, "messages.dismount-deny")) {
			return;
		}
		text.display(player, text.component(locales.languageFor(player), "messages.dismount-deny", Map.of()), plugin.settings().denyDisplay());
	}

	@EventHandler
	public void onQuit(PlayerQuitEvent event) {
		lastMessage.remove(event.getPlayer().getUniqueId());
	}

	/**
	 * The movement handlers' rule: silent while now - last <= cooldown, and a player with no
	 * entry counts as last messaged at 0.
	 */
	private boolean ready(Player player, String key) {
		long now = System.currentTimeMillis();
		boolean ready = now - lastMessage.getOrDefault(player.getUniqueId(), 0L) > plugin.settings().denyCooldownMillis();
		if (ready) {
			lastMessage.put(player.getUniqueId(), now);
		}
		if (plugin.settings().debug()) {
			plugin.getLogger().info((ready ? "Sent " : "Held by cooldown: ") + key + " to " + player.getName());
		}
		return ready;
	}
}
