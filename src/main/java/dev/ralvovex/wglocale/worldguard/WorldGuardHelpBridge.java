/*
 * Catches WorldGuard help commands from players and the console before they run, sends the
 * translated help instead and cancels the original command. handle parses the text and returns
 * true only when it has sent help. Every other command, including all non-help WorldGuard
 * subcommands, passes through unchanged. Running at HIGHEST with ignoreCancelled skips commands
 * that earlier listeners already cancelled.
 */
package dev.ralvovex.wglocale.worldguard;

import dev.ralvovex.wglocale.WGLocalePlugin;
import dev.ralvovex.wglocale.lang.LocaleManager;

import java.util.Arrays;
import java.util.Locale;

import org.bukkit.command.CommandSender;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.server.ServerCommandEvent;

public final class WorldGuardHelpBridge implements Listener {
	private final WGLocalePlugin plugin;
	private final LocaleManager locales;
	private final WorldGuardHelpService help;

	public WorldGuardHelpBridge(WGLocalePlugin plugin, LocaleManager locales, WorldGuardHelpService help) {
		this.plugin = plugin;
		this.locales = locales;
		this.help = help;
	}

	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
		if (handle(event.getPlayer(), event.getMessage())) {
			event.setCancelled(true);
		}
	}

	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void onServerCommand(ServerCommandEvent event) {
		if (handle(event.getSender(), event.getCommand())) {
			event.setCancelled(true);
		}
	}

	private boolean handle(CommandSender sender, String command) {
		if (!plugin.settings().worldGuardHelpEnabled() || command == null || command.isBlank()) {
			return false;
		}
		// Player messages start with a slash and console commands usually do not; one leading
		// slash is removed.
		String trimmed = command.startsWith("/") ? command.substring(1) : command;
		// Splits on runs of whitespace and drops empty pieces, e.g. "/rg   help flags" gives
		// ["rg", "help", "flags"].
		String[] parts = Arrays.stream(trimmed.trim().split("\\s+"))
			.filter(value -> !value.isBlank())
			.toArray(String[]::new);
		if (parts.length == 0) {
			return false;
		}

		// Lowercases, then drops a namespace prefix: "worldguard:rg" becomes "rg", while "wg:"
		// stays as is because nothing follows the colon, and so matches no label.
		String label = stripNamespace(parts[0].toLowerCase(Locale.ROOT));
		boolean root = label.equals("wg") || label.equals("worldguard");
		boolean region = label.equals("rg") || label.equals("region");
		if (!root && !region) {
			return false;
		}
		// Each command family has its own toggle, so region help can be replaced while /wg help is
		// left to WorldGuard, or the reverse.
		if ((root && !plugin.settings().interceptWorldGuardHelp())
			|| (region && !plugin.settings().interceptRegionHelp())) {
			return false;
		}
		// A bare label shows the home page for /wg and the regions page for /rg.
		if (parts.length == 1) {
			help.send(sender, root ? "home" : "regions");
			return true;
		}
		// A second token that is not a help word, such as "/rg define", leaves the command to
		// WorldGuard.
		if (!isHelpToken(sender, parts[1])) {
			return false;
		}
		// The third token is the raw topic, normalized by the service; "/wg help flags" asks for
		// "flags", and any further tokens are ignored.
		String topic = parts.length >= 3 ? parts[2] : root ? "home" : "regions";
		help.send(sender, topic);
		return true;
	}

	private boolean isHelpToken(CommandSender sender, String token) {
		String value = token.toLowerCase(Locale.ROOT);
		// "?" works in every language; otherwise the token must be one of the localized names of
		// "help" for the sender's language.
		return value.equals("?") || locales.commandNamesFor(locales.languageFor(sender), "help").contains(value);
	}

	private String stripNamespace(String label) {
		int colon = label.indexOf(':');
		return colon < 0 || colon + 1 >= label.length() ? label : label.substring(colon + 1);
	}
}
