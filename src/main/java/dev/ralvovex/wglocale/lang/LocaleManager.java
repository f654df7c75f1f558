/*
 * Loads locale YAML files from the languages folder, first copying out any missing built-in ones,
 * and maps normalized language codes to their configurations. Bundled copies of built-in locales
 * are attached as defaults, so keys missing from an edited file still resolve. resolve tries the
 * exact code, then its base language, then the configured server and fallback languages, then
 * English. raw and stringList then try the resolved locale, the fallback locale and English key by
 * key. The locale map and settings are volatile fields replaced whole, so readers copy each once
 * per call; load must run before any lookup because settings starts null.
 */
package dev.ralvovex.wglocale.lang;

import dev.ralvovex.wglocale.WGLocalePlugin;
import dev.ralvovex.wglocale.config.PluginSettings;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public final class LocaleManager {

    /**
     * Codes with a bundled resource: these files are extracted when absent, get bundled defaults
     * and are checked by validateBuiltIns.
     */
    public static final List<String> BUILT_IN = List.of(
            "ru", "en", "kk", "uk", "de", "fr", "es"
    );

    private final WGLocalePlugin plugin;
    /**
     * Replaced by a new unmodifiable map on each load instead of being changed in place, so a
     * reader holding the earlier map is unaffected.
     */
    private volatile Map<String, YamlConfiguration> locales = Map.of();
    private volatile PluginSettings settings;

    public LocaleManager(WGLocalePlugin plugin) {
        this.plugin = plugin;
    }

    public synchronized void load(PluginSettings currentSettings) {
        this.settings = currentSettings;

        File directory = new File(plugin.getDataFolder(), "languages");
        // A failure is only logged; listFiles on a missing folder returns null, and no locales are
        // loaded then.
        if (!directory.exists() && !directory.mkdirs()) {
            plugin.getLogger().warning("Could not create languages directory.");
        }

        for (String language : BUILT_IN) {
            File locale = new File(directory, language + ".yml");
            // Existing files are never replaced, so edits to a built-in locale survive restarts.
            if (!locale.exists()) {
                plugin.saveResource("languages/" + language + ".yml", false);
            }
        }

        Map<String, YamlConfiguration> loaded = new LinkedHashMap<>();
        File[] files = directory.listFiles((dir, name) -> name.toLowerCase(Locale.ROOT).endsWith(".yml"));
        if (files != null) {
            // Sorting by name fixes the map order, which languages() returns and resolve uses as
            // its last resort. Codes that normalize alike collide: "pt-BR.yml" sorts before
            // "pt_br.yml" because '-' is below '_', so the second file replaces the first under
            // "pt_br".
            Arrays.sort(files, Comparator.comparing(File::getName));
            for (File file : files) {
                // The filter matches ".yml" in any case, and every such suffix is four characters
                // long, so cutting four characters always removes it.
                String language = normalize(file.getName().substring(0, file.getName().length() - 4));
                YamlConfiguration configuration = YamlConfiguration.loadConfiguration(file);
                applyBundledDefaults(language, configuration);
                loaded.put(language, configuration);
            }
        }

        this.locales = Collections.unmodifiableMap(loaded);

        // Only logged; resolve and raw keep working, ending at the first loaded locale or the
        // missing-translation text.
        if (!locales.containsKey("en")) {
            plugin.getLogger().severe("languages/en.yml is missing. English is the final built-in fallback and should always be present.");
        }

        warnIfConfiguredLocaleMissing(currentSettings.serverLanguage(), "language.server");
        warnIfConfiguredLocaleMissing(currentSettings.fallbackLanguage(), "language.fallback");
    }

    /**
     * In PLAYER mode a player's client locale is used, e.g. tag "de-DE" becomes "de_de" and then
     * "de" through the base match; console senders and SERVER mode use the server language.
     */
    public String languageFor(CommandSender sender) {
        PluginSettings current = settings;

        if (sender instanceof Player player && current.languageMode() == PluginSettings.LanguageMode.PLAYER) {
            return resolve(player.locale().toLanguageTag());
        }

        return resolve(current.serverLanguage());
    }

    /**
     * Returns a code that is loaded, except when no locale is loaded at all, where it still
     * returns "en". E.g. "fr-CA" becomes "fr_ca", which is not loaded, so "fr" is returned;
     * "pt_br" with no "pt" file falls on to the server language.
     */
    public String resolve(String requested) {
        Map<String, YamlConfiguration> available = this.locales;
        PluginSettings current = this.settings;

        String normalized = normalize(requested);
        String exact = existingLocale(available, normalized);
        if (exact != null) return exact;

        String base = baseLanguage(normalized);
        // The base differs only when an underscore appears after the first character.
        if (!base.equals(normalized)) {
            String byBase = existingLocale(available, base);
            if (byBase != null) return byBase;
        }

        String configuredServer = existingLocale(available, normalize(current.serverLanguage()));
        if (configuredServer != null) return configuredServer;

        String configuredFallback = existingLocale(available, normalize(current.fallbackLanguage()));
        if (configuredFallback != null) return configuredFallback;

        if (available.containsKey("en")) return "en";
        // Without English, the first file in sorted order is used.
        return available.keySet().stream().findFirst().orElse("en");
    }

    /**
     * Unlike resolve this ignores the server, fallback and English steps, so it is true only for
     * an exact or base-language match.
     */
    public boolean hasLocale(String language) {
        String normalized = normalize(language);
        if (locales.containsKey(normalized)) return true;

        String base = baseLanguage(normalized);
        return !base.equals(normalized) && locales.containsKey(base);
    }

    public String raw(CommandSender sender, String key) {
        return raw(languageFor(sender), key);
    }

    /**
     * Tries the resolved locale, then the fallback locale unless it is the same one, then English
     * unless it was already tried; never returns null.
     */
    public String raw(String language, String key) {
        Map<String, YamlConfiguration> available = this.locales;
        PluginSettings current = this.settings;

        String resolved = resolve(language);
        String value = get(available.get(resolved), key);
        if (value != null) return value;

        String fallback = existingLocale(available, normalize(current.fallbackLanguage()));
        if (fallback != null && !fallback.equals(resolved)) {
            value = get(available.get(fallback), key);
            if (value != null) return value;
        }

        if (!"en".equals(resolved)) {
            value = get(available.get("en"), key);
            if (value != null) return value;
        }

        // commandAlias detects this text by its prefix, so the wording must change in both places
        // together.
        return "<red>Missing translation: " + key + "</red>";
    }

    /**
     * Same order as raw, but only keys holding a list count, so a plain string at the key is
     * skipped. Returns an immutable copy or an empty list.
     */
    public List<String> stringList(String language, String key) {
        Map<String, YamlConfiguration> available = this.locales;
        PluginSettings current = this.settings;

        String resolved = resolve(language);
        List<String> value = getList(available.get(resolved), key);
        if (value != null) return value;

        String fallback = existingLocale(available, normalize(current.fallbackLanguage()));
        if (fallback != null && !fallback.equals(resolved)) {
            value = getList(available.get(fallback), key);
            if (value != null) return value;
        }

        if (!"en".equals(resolved)) {
            value = getList(available.get("en"), key);
            if (value != null) return value;
        }

        return List.of();
    }

    public Set<String> languages() {
        // A copy in sorted-file order, so later reloads do not change a set already handed out.
        return Collections.unmodifiableSet(new LinkedHashSet<>(locales.keySet()));
    }

    public String languageName(String language) {
        return raw(language, "meta.name");
    }

    public String commandAlias(String language, String command) {
        String value = raw(language, "commands.aliases." + command);
        // With no translation anywhere, the English command name is kept, e.g. "reload"; otherwise
        // the alias is trimmed and lower-cased, so " Sprache " gives "sprache".
        if (value.startsWith("<red>Missing translation:")) return command;
        return value.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * The canonical name is always first; the localized alias is added only when the setting is on
     * and the alias is non-blank and different. The returned list is immutable.
     */
    public List<String> commandNamesFor(String language, String command) {
        List<String> names = new ArrayList<>();
        names.add(command);

        if (settings.localizedSubcommands()) {
            String localized = commandAlias(language, command);
            if (!localized.equals(command) && !localized.isBlank()) {
                names.add(localized);
            }
        }
        return List.copyOf(names);
    }

    /**
     * Swaps the settings only; the locale map is not reloaded, and the missing-locale warnings
     * from load are not repeated.
     */
    public void updateSettings(PluginSettings newSettings) {
        this.settings = newSettings;
    }

    /**
     * Logs warnings only. Built-in locales carry their bundled copies as defaults, so a key counts
     * as present when either the file or the bundled copy has it.
     */
    public void validateBuiltIns(List<String> actions) {
        List<String> required = new ArrayList<>(List.of(
                "meta.name", "messages.deny", "messages.entry-deny", "messages.exit-deny", "messages.dismount-deny",
                "commands.bukkit-description", "commands.no-permission", "commands.admin-required", "commands.unknown",
                "commands.overview", "commands.help-player", "commands.help-admin", "commands.guide-usage",
                "commands.here.player-only", "commands.here.none", "commands.here.result", "commands.reload.success",
                "commands.reload.failed", "commands.language.current", "commands.language.list", "commands.language.changed",
                "commands.language.not-found", "commands.language.usage", "commands.language.mode-usage",
                "commands.language.mode-changed", "commands.preview.player-only", "commands.preview.invalid-action",
                "commands.status", "worldguard-help.home", "worldguard-help.player", "worldguard-help.regions",
                "worldguard-help.flags", "worldguard-help.admin"
        ));
        // Action names come from the caller, and each must exist as actions.<name>.
        for (String action : actions) required.add("actions." + action);
        for (String command : List.of("help", "reload", "language", "status", "preview", "guide", "worldguard", "here", "list", "set", "mode", "server", "player", "regions", "flags", "admin")) {
            required.add("commands.aliases." + command);
        }

        Map<String, YamlConfiguration> loaded = this.locales;
        // Only BUILT_IN codes are checked; other locale files in the folder are never validated.
        for (String language : BUILT_IN) {
            YamlConfiguration configuration = loaded.get(language);
            if (configuration == null) {
                plugin.getLogger().warning("Built-in locale is not loaded: " + language);
                continue;
            }

            List<String> missing = new ArrayList<>();
            for (String key : required) {
                if (!configuration.contains(key)) missing.add(key);
            }

            if (!missing.isEmpty()) {
                plugin.getLogger().warning("Locale " + language + " is missing " + missing.size()
                        + " required keys: " + String.join(", ", missing));
            }
        }
    }

    /**
     * Applies only to built-in codes: the copy in the jar becomes the defaults, so getString falls
     * back to it for keys missing in the file. On failure the warning is logged and the file is
     * used without defaults.
     */
    private void applyBundledDefaults(String language, YamlConfiguration configuration) {
        if (!BUILT_IN.contains(language)) return;

        try (InputStream input = plugin.getResource("languages/" + language + ".yml")) {
            if (input == null) return;
            YamlConfiguration defaults = YamlConfiguration.loadConfiguration(new InputStreamReader(input, StandardCharsets.UTF_8));
            configuration.setDefaults(defaults);
        } catch (Exception exception) {
            plugin.getLogger().warning("Could not load bundled defaults for locale " + language + ": " + exception.getMessage());
        }
    }

    private void warnIfConfiguredLocaleMissing(String language, String path) {
        if (!hasLocale(language)) {
            plugin.getLogger().warning(path + " points to missing locale '" + language + "'. WGLocale will fall back to English when necessary.");
        }
    }

    /**
     * Does no normalization, so callers pass an already normalized code.
     */
    private String existingLocale(Map<String, YamlConfiguration> available, String language) {
        return available.containsKey(language) ? language : null;
    }

    /**
     * E.g. "pt_br" gives "pt"; "_x" stays as it is because the separator must come after the first
     * character.
     */
    private String baseLanguage(String language) {
        int separator = language.indexOf('_');
        return separator > 0 ? language.substring(0, separator) : language;
    }

    private String get(YamlConfiguration locale, String key) {
        // A null locale gives null, so the caller moves on to the next locale in its chain.
        return locale == null ? null : locale.getString(key);
    }

    private List<String> getList(YamlConfiguration locale, String key) {
        if (locale == null || !locale.isList(key)) return null;
        return List.copyOf(locale.getStringList(key));
    }

    /**
     * Same rule as ConfigManager.normalize, so codes from the config, client tags and file names
     * match as map keys.
     */
    private String normalize(String value) {
        if (value == null || value.isBlank()) return "en";
        return value.trim().toLowerCase(Locale.ROOT).replace('-', '_');
    }
}
