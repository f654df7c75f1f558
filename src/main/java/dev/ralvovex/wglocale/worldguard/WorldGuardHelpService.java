/*
 * Renders a help page from the worldguard-help message keys, filling in WorldGuard's version, this
 * plugin's version and the sender's language. normalizeTopic maps a raw topic, either a canonical
 * name or a localized alias, onto one of five pages: home, player, regions, flags or admin.
 */
package dev.ralvovex.wglocale.worldguard;

import dev.ralvovex.wglocale.WGLocalePlugin;
import dev.ralvovex.wglocale.lang.LocaleManager;
import dev.ralvovex.wglocale.text.TextRenderer;

import java.util.Locale;
import java.util.Map;

import org.bukkit.command.CommandSender;

public final class WorldGuardHelpService {
	private final WGLocalePlugin plugin;
	private final LocaleManager locales;
	private final TextRenderer text;

	public WorldGuardHelpService(WGLocalePlugin plugin, LocaleManager locales, TextRenderer text) {
		this.plugin = plugin;
		this.locales = locales;
		this.text = text;
	}

	public void send(CommandSender sender, String topic) {
		String normalized = normalizeTopic(sender, topic);
		// The page key is the prefix plus the normalized topic, e.g. "worldguard-help.flags".
		text.send(sender, "worldguard-help." + normalized, Map.of(
			"worldguard", plugin.worldGuardVersion(),
			"wglocale", plugin.getPluginMeta().getVersion(),
			"language", locales.languageFor(sender)
		));
	}

	public String normalizeTopic(CommandSender sender, String raw) {
		if (raw == null || raw.isBlank()) {
			return "home";
		}
		String value = raw.trim().toLowerCase(Locale.ROOT);
		String language = locales.languageFor(sender);
		// Topics are tried in this fixed order and the first match wins, so an alias shared by two
		// topics resolves to the earlier one; anything unmatched falls back to home.
		for (String topic : new String[]{"player", "regions", "flags", "admin"}) {
			if (topic.equals(value) || locales.commandNamesFor(language, topic).contains(value)) {
				return topic;
			}
		}
		return "home";
	}
}
