/*
 * Loads the plugin's YAML config, fills in missing keys with defaults, stamps the config version
 * and saves the file back. It then turns the file into an immutable PluginSettings snapshot held
 * in a volatile field. Each writing method (load, reload, the two setters and
 * applyLocalizedComments) is synchronized, so it saves the file and rebuilds the snapshot as one
 * step, while settings() reads the latest snapshot without locking. applyLocalizedComments relies
 * on load having run first, because it reads the server language from the snapshot and asks a
 * LocaleManager for translated header and comment text.
 */
package dev.ralvovex.wglocale.config;

import dev.ralvovex.wglocale.WGLocalePlugin;
import dev.ralvovex.wglocale.lang.LocaleManager;

import java.util.List;
import java.util.Locale;

import org.bukkit.configuration.file.FileConfiguration;

public final class ConfigManager {

    /**
     * Written to config-version on every load with set, so any older number in the file is
     * replaced.
     */
    private static final int CONFIG_VERSION = 3;

    private final WGLocalePlugin plugin;
    /**
     * Null until load runs; volatile so that unlocked callers of settings() see the snapshot
     * published by the latest synchronized write.
     */
    private volatile PluginSettings settings;

    public ConfigManager(WGLocalePlugin plugin) {
        this.plugin = plugin;
    }

    public synchronized void load() {
        // saveDefaultConfig only copies the bundled config when no file exists; reloadConfig then
        // re-reads the disk so edits made while the server runs are picked up.
        plugin.saveDefaultConfig();
        plugin.reloadConfig();

        FileConfiguration configuration = plugin.getConfig();
        // With copyDefaults on, the addDefault values below are written into the file by
        // saveConfig, so a file missing keys is completed on disk rather than only in memory.
        configuration.options().copyDefaults(true);
        configuration.addDefault("config-version", CONFIG_VERSION);
        configuration.addDefault("language.mode", PluginSettings.LanguageMode.PLAYER.name().toLowerCase(Locale.ROOT));
        configuration.addDefault("language.server", "en");
        configuration.addDefault("language.fallback", "en");
        configuration.addDefault("messages.deny.enabled", true);
        configuration.addDefault("messages.deny.display", PluginSettings.DisplayMode.ACTIONBAR.name().toLowerCase(Locale.ROOT));
        configuration.addDefault("messages.deny.cooldown-ms", 650L);
        configuration.addDefault("messages.movement.enabled", true);
        configuration.addDefault("messages.movement.display", PluginSettings.DisplayMode.ACTIONBAR.name().toLowerCase(Locale.ROOT));
        configuration.addDefault("messages.movement.cooldown-ms", 2000L);
        configuration.addDefault("messages.preserve-custom-region-messages", true);
        configuration.addDefault("commands.localized-subcommands", true);
        configuration.addDefault("worldguard-help.enabled", true);
        configuration.addDefault("worldguard-help.intercept-worldguard", true);
        configuration.addDefault("worldguard-help.intercept-region", true);
        configuration.addDefault("advanced.log-debug", false);
        configuration.set("config-version", CONFIG_VERSION);
        plugin.saveConfig();
        // Built after saving, so the snapshot matches what is now on disk.
        this.settings = read(configuration);
    }

    public synchronized void reload() {
        // Calling the synchronized load from here is fine, because Java monitors are reentrant.
        load();
    }

    public PluginSettings settings() {
        return settings;
    }

    /**
     * The code is normalized before storing, e.g. " PT-BR " is saved as "pt_br", and a blank or
     * null code is saved as "en"; the file is saved before the snapshot is rebuilt.
     */
    public synchronized void setServerLanguage(String language) {
        plugin.getConfig().set("language.server", normalize(language));
        plugin.saveConfig();
        this.settings = read(plugin.getConfig());
    }

    public synchronized void setLanguageMode(PluginSettings.LanguageMode mode) {
        // Stored in lower case, e.g. "server", which LanguageMode.parse reads back
        // case-insensitively.
        plugin.getConfig().set("language.mode", mode.name().toLowerCase(Locale.ROOT));
        plugin.saveConfig();
        this.settings = read(plugin.getConfig());
    }

    public synchronized void applyLocalizedComments(LocaleManager locales) {
        FileConfiguration configuration = plugin.getConfig();
        // resolve maps the server language to a loaded locale, so the comment text comes from that
        // file or its fallback chain.
        String language = locales.resolve(settings.serverLanguage());

        List<String> header = locales.stringList(language, "config.header");
        // An empty list means no translation was found anywhere, and the existing header is then
        // left as it is.
        if (!header.isEmpty()) {
            configuration.options().setHeader(header);
        }

        setComments(configuration, "language.mode", locales.stringList(language, "config.comments.language-mode"));
        setComments(configuration, "language.server", locales.stringList(language, "config.comments.language-server"));
        setComments(configuration, "language.fallback", locales.stringList(language, "config.comments.language-fallback"));
        setComments(configuration, "messages.deny.enabled", locales.stringList(language, "config.comments.deny-enabled"));
        setComments(configuration, "messages.deny.display", locales.stringList(language, "config.comments.deny-display"));
        setComments(configuration, "messages.deny.cooldown-ms", locales.stringList(language, "config.comments.deny-cooldown"));
        setComments(configuration, "messages.movement.enabled", locales.stringList(language, "config.comments.movement-enabled"));
        setComments(configuration, "messages.movement.display", locales.stringList(language, "config.comments.movement-display"));
        setComments(configuration, "messages.movement.cooldown-ms", locales.stringList(language, "config.comments.movement-cooldown"));
        setComments(configuration, "messages.preserve-custom-region-messages", locales.stringList(language, "config.comments.preserve-custom"));
        setComments(configuration, "commands.localized-subcommands", locales.stringList(language, "config.comments.localized-subcommands"));
        setComments(configuration, "worldguard-help.enabled", locales.stringList(language, "config.comments.wg-help-enabled"));
        setComments(configuration, "worldguard-help.intercept-worldguard", locales.stringList(language, "config.comments.wg-help-worldguard"));
        setComments(configuration, "worldguard-help.intercept-region", locales.stringList(language, "config.comments.wg-help-region"));
        setComments(configuration, "advanced.log-debug", locales.stringList(language, "config.comments.debug"));
        plugin.saveConfig();
    }

    /**
     * Skips a key when no translated text was found or when the key is absent from the file
     * itself; the true flag ignores defaults, so comments attach only to keys actually present.
     */
    private void setComments(FileConfiguration configuration, String path, List<String> comments) {
        if (!comments.isEmpty() && configuration.contains(path, true)) {
            configuration.setComments(path, comments);
        }
    }

    /**
     * Each value falls back to the same default that load registers. Cooldowns are clamped at
     * zero, e.g. -100 is read as 0. Unknown mode strings are turned into PLAYER or ACTIONBAR by
     * parse, and language codes are normalized.
     */
    private PluginSettings read(FileConfiguration configuration) {
        return new PluginSettings(
                PluginSettings.LanguageMode.parse(configuration.getString("language.mode", "player")),
                normalize(configuration.getString("language.server", "en")),
                normalize(configuration.getString("language.fallback", "en")),
                configuration.getBoolean("messages.deny.enabled", true),
                PluginSettings.DisplayMode.parse(configuration.getString("messages.deny.display", "actionbar")),
                Math.max(0L, configuration.getLong("messages.deny.cooldown-ms", 650L)),
                configuration.getBoolean("messages.movement.enabled", true),
                PluginSettings.DisplayMode.parse(configuration.getString("messages.movement.display", "actionbar")),
                Math.max(0L, configuration.getLong("messages.movement.cooldown-ms", 2000L)),
                configuration.getBoolean("messages.preserve-custom-region-messages", true),
                configuration.getBoolean("commands.localized-subcommands", true),
                configuration.getBoolean("worldguard-help.enabled", true),
                configuration.getBoolean("worldguard-help.intercept-worldguard", true),
                configuration.getBoolean("worldguard-help.intercept-region", true),
                configuration.getBoolean("advanced.log-debug", false)
        );
    }

    /**
     * Same rule as LocaleManager.normalize: "EN-us" becomes "en_us", and null or blank becomes
     * "en".
     */
    private String normalize(String value) {
        if (value == null || value.isBlank()) return "en";
        return value.trim().toLowerCase(Locale.ROOT).replace('-', '_');
    }
}
