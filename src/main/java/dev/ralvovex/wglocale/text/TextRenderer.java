/*
 * Turns locale entries, which are MiniMessage text, into Adventure components and delivers them.
 * send asks LocaleManager for the sender's language and hands the entry to component, which fills
 * in values and parses it; display lets a caller pick chat or the action bar for an already built
 * component.
 */
package dev.ralvovex.wglocale.text;

import dev.ralvovex.wglocale.WGLocalePlugin;
import dev.ralvovex.wglocale.config.PluginSettings;
import dev.ralvovex.wglocale.lang.LocaleManager;

import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Renders locale values, which are MiniMessage, into components for senders.
 */
public final class TextRenderer {
    /**
     * One parser for every instance and call, since it holds no per-message state.
     */
    private static final MiniMessage MINI_MESSAGE = MiniMessage.miniMessage();

    private final LocaleManager locales;

    public TextRenderer(WGLocalePlugin plugin, LocaleManager locales) {
        this.locales = locales;
    }

    public void send(CommandSender sender, String key) {
        // An empty map means no placeholders are added; the entry is parsed as it stands.
        send(sender, key, Map.of());
    }

    public void send(CommandSender sender, String key, Map<String, String> values) {
        sender.sendMessage(component(this.locales.languageFor(sender), key, values));
    }

    /**
     * Each value fills the tag named after its key as unparsed text, so words a player typed are
     * never read as tags.
     */
    public Component component(String language, String key, Map<String, String> values) {
        TagResolver.Builder placeholders = TagResolver.builder();
        // Each entry becomes its own resolver, so {"action": "<red>x"} puts the literal text
        // <red>x where the entry has <action>, with no red colour.
        values.forEach((name, value) -> placeholders.resolver(Placeholder.unparsed(name, value)));
        // The resolvers apply only to this parse; the raw entry is looked up in the given
        // language, not the sender's.
        return MINI_MESSAGE.deserialize(this.locales.raw(language, key), placeholders.build());
    }

    public void display(Player player, Component message, PluginSettings.DisplayMode mode) {
        // Only CHAT goes to chat; any other mode, and also null, reaches the action bar, because
        // == does not throw on null.
        if (mode == PluginSettings.DisplayMode.CHAT) {
            player.sendMessage(message);
        } else {
            player.sendActionBar(message);
        }
    }
}
