/*
 * Handles and tab-completes /wgl. The first argument is mapped to a canonical subcommand by
 * canonicalNested, which accepts the English name or any name the locale manager lists for the
 * sender's language, and the switch dispatches on that. Every reply goes through TextRenderer as a
 * message key plus a placeholder map; commandVars supplies the subcommand tokens used in help
 * texts. Permissions work at two levels: wglocale.use or wglocale.admin to use the command at all,
 * and wglocale.admin for reload, status, preview and language set/mode. Changes go through the
 * plugin's setters so config, locales and command metadata stay in step.
 */
package dev.ralvovex.wglocale.command;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import com.sk89q.worldguard.protection.regions.RegionContainer;
import com.sk89q.worldguard.protection.regions.RegionQuery;

import dev.ralvovex.wglocale.WGLocalePlugin;
import dev.ralvovex.wglocale.config.PluginSettings;
import dev.ralvovex.wglocale.lang.LocaleManager;
import dev.ralvovex.wglocale.text.TextRenderer;
import dev.ralvovex.wglocale.worldguard.ActionClassifier;
import dev.ralvovex.wglocale.worldguard.WorldGuardHelpService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WglCommand implements CommandExecutor, TabCompleter {
    /**
     * Offered in tab completion to anyone who may use /wgl. ADMIN_COMMANDS is added only for
     * wglocale.admin.
     */
    private static final List<String> PLAYER_COMMANDS = List.of("help", "language", "guide", "worldguard", "here");
    private static final List<String> ADMIN_COMMANDS = List.of("reload", "status", "preview");
    /**
     * Order decides the result when input matches more than one option, because canonicalNested
     * returns the first option in this list that matches.
     */
    private static final List<String> CANONICAL = List.of("help", "language", "guide", "worldguard", "here", "reload", "status", "preview");
    private static final List<String> NESTED_LANGUAGE = List.of("list", "set", "mode");
    private static final List<String> LANGUAGE_MODES = List.of("server", "player");
    private static final List<String> GUIDE_TOPICS = List.of("player", "regions", "flags", "admin");
    /**
     * Valid preview actions and their completions, read from ActionClassifier once when the class
     * loads.
     */
    private static final List<String> ACTIONS = ActionClassifier.actionKeys();

    private final WGLocalePlugin plugin;
    private final LocaleManager locales;
    private final TextRenderer text;
    private final WorldGuardHelpService worldGuardHelp;

    public WglCommand(WGLocalePlugin plugin, LocaleManager locales, TextRenderer text, WorldGuardHelpService worldGuardHelp) {
        this.plugin = plugin;
        this.locales = locales;
        this.text = text;
        this.worldGuardHelp = worldGuardHelp;
    }

    /**
     * Always returns true, so Bukkit never prints the plugin.yml usage text. Every error path
     * sends its own message instead.
     */
    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!canUse(sender)) {
            this.text.send(sender, "commands.no-permission");
            return true;
        }
        // A bare /wgl shows the overview, not the help page.
        if (args.length == 0) {
            showOverview(sender, label);
            return true;
        }
        // When nothing matches, canonicalize returns the lowercased input, which lands in default.
        // The unknown-command message quotes args[0] exactly as typed.
        switch (canonicalize(sender, args[0])) {
            case "help" -> showHelp(sender, label);
            case "language" -> handleLanguage(sender, label, args);
            case "guide" -> handleGuide(sender, label, args);
            // Shows the same home page as "guide" with no topic.
            case "worldguard" -> this.worldGuardHelp.send(sender, "home");
            case "here" -> showHere(sender);
            case "reload" -> {
                if (!requireAdmin(sender)) {
                    return true;
                }
                // Elapsed nanoseconds are truncated to whole milliseconds, so 2,499,999 ns reports
                // 2.
                long start = System.nanoTime();
                try {
                    this.plugin.reloadEverything();
                    long elapsed = (System.nanoTime() - start) / 1_000_000L;
                    this.text.send(sender, "commands.reload.success", Map.of("time", Long.toString(elapsed)));
                } catch (RuntimeException ex) {
                    this.plugin.getLogger().severe("Reload failed: " + ex.getMessage());
                    this.text.send(sender, "commands.reload.failed", Map.of("error", safeError(ex)));
                }
            }
            case "status" -> {
                if (requireAdmin(sender)) {
                    showStatus(sender);
                }
            }
            case "preview" -> {
                if (requireAdmin(sender)) {
                    preview(sender, args);
                }
            }
            default -> {
                this.text.send(sender, "commands.unknown", Map.of("command", args[0]));
                showHelp(sender, label);
            }
        }
        return true;
    }

    /**
     * With no second argument, anyone may see the mode and the server, sender and fallback
     * languages. "list" is open to all; "set" and "mode" require admin. An unmatched second
     * argument ends in the usage message.
     */
    private void handleLanguage(CommandSender sender, String label, String[] args) {
        if (args.length == 1) {
            this.text.send(sender, "commands.language.current", Map.of(
                    "mode", modeName(sender, this.plugin.settings().languageMode()),
                    "server", this.plugin.settings().serverLanguage(),
                    "sender", this.locales.languageFor(sender),
                    "fallback", this.plugin.settings().fallbackLanguage()));
            return;
        }
        // Unmatched input comes back lowercased, matches none of the branches below, and reaches
        // the usage message at the end.
        String nested = canonicalNested(sender, args[1], NESTED_LANGUAGE);
        if (nested.equals("list")) {
            // Produces one "code — name" entry per loaded language, sorted by code and joined with
            // ", ".
            List<String> languages = this.locales.languages().stream().sorted().map(lang -> lang + " — " + this.locales.languageName(lang)).toList();
            this.text.send(sender, "commands.language.list", Map.of("languages", String.join(", ", languages)));
            return;
        }
        if (nested.equals("set")) {
            if (!requireAdmin(sender)) return;
            if (args.length < 3) {
                this.text.send(sender, "commands.language.usage", commandVars(sender, label));
                return;
            }
            // Input is normalized before lookup, so "EN-US" becomes "en_us". Only codes the locale
            // manager has loaded are accepted.
            String language = args[2].toLowerCase(Locale.ROOT).replace('-', '_');
            if (!this.locales.languages().contains(language)) {
                this.text.send(sender, "commands.language.not-found", Map.of("language", language));
                return;
            }
            this.plugin.setServerLanguage(language);
            this.text.send(sender, "commands.language.changed", Map.of("language", language, "language_name", this.locales.languageName(language)));
            return;
        }
        if (nested.equals("mode")) {
            if (!requireAdmin(sender)) return;
            if (args.length < 3) {
                this.text.send(sender, "commands.language.mode-usage", commandVars(sender, label));
                return;
            }
            // Accepts "server", "player" or a localized name for either. Anything else returns
            // lowercased and unchanged, and fails the check below.
            String modeName = canonicalNested(sender, args[2], LANGUAGE_MODES);
            if (!LANGUAGE_MODES.contains(modeName)) {
                this.text.send(sender, "commands.language.mode-usage", commandVars(sender, label));
                return;
            }
            // parse only ever receives "server" or "player" here, because the membership check
            // above has passed.
            PluginSettings.LanguageMode mode = PluginSettings.LanguageMode.parse(modeName);
            this.plugin.setLanguageMode(mode);
            this.text.send(sender, "commands.language.mode-changed", Map.of("mode", modeName(sender, mode)));
            return;
        }
        this.text.send(sender, "commands.language.usage", commandVars(sender, label));
    }

    /**
     * With no topic, the home page opens. A topic, localized or not, must map to one of
     * GUIDE_TOPICS and is passed to the help service as that English key.
     */
    private void handleGuide(CommandSender sender, String label, String[] args) {
        if (args.length == 1) {
            this.worldGuardHelp.send(sender, "home");
            return;
        }
        String topic = canonicalNested(sender, args[1], GUIDE_TOPICS);
        if (!GUIDE_TOPICS.contains(topic)) {
            this.text.send(sender, "commands.guide-usage", commandVars(sender, label));
            return;
        }
        this.worldGuardHelp.send(sender, topic);
    }

    /**
     * Queries WorldGuard at the player's location and lists the applicable regions, highest
     * priority first with ties ordered by id. For example, spawn at priority 10 and plot at
     * priority 0 give "spawn (p=10), plot (p=0)". Senders who are not players get a player-only
     * message.
     */
    private void showHere(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            this.text.send(sender, "commands.here.player-only");
            return;
        }
        RegionContainer container = WorldGuard.getInstance().getPlatform().getRegionContainer();
        RegionQuery query = container.createQuery();
        ApplicableRegionSet regions = query.getApplicableRegions(BukkitAdapter.adapt(player.getLocation()));
        List<ProtectedRegion> sorted = new ArrayList<>(regions.getRegions());
        if (sorted.isEmpty()) {
            this.text.send(sender, "commands.here.none");
            return;
        }
        sorted.sort(Comparator.comparingInt(ProtectedRegion::getPriority).reversed().thenComparing(ProtectedRegion::getId));
        String regionList = sorted.stream()
                .map(region -> region.getId() + " (p=" + region.getPriority() + ")")
                .reduce((left, right) -> left + ", " + right)
                .orElse("-");
        this.text.send(sender, "commands.here.result", Map.of("regions", regionList));
    }

    /**
     * Renders the deny message the way the player would see it, in the player's language and
     * through the configured deny display. The action defaults to "generic", is lowercased, and
     * must be one of ACTIONS.
     */
    private void preview(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            this.text.send(sender, "commands.preview.player-only");
            return;
        }
        String action = args.length >= 2 ? args[1].toLowerCase(Locale.ROOT) : "generic";
        if (!ACTIONS.contains(action)) {
            this.text.send(sender, "commands.preview.invalid-action", Map.of("action", action));
            return;
        }
        String language = this.locales.languageFor(player);
        // The localized action text fills the action placeholder of messages.deny.
        String actionText = this.locales.raw(language, "actions." + action);
        this.text.display(player, this.text.component(language, "messages.deny", Map.of("action", actionText)), this.plugin.settings().denyDisplay());
    }

    private void showOverview(CommandSender sender, String label) {
        // commandVars returns a new mutable map, which is why extra keys can be added here.
        Map<String, String> values = commandVars(sender, label);
        values.put("version", this.plugin.getPluginMeta().getVersion());
        values.put("language", this.locales.languageFor(sender));
        values.put("worldguard", this.plugin.worldGuardVersion());
        this.text.send(sender, "commands.overview", values);
    }

    private void showHelp(CommandSender sender, String label) {
        Map<String, String> values = commandVars(sender, label);
        this.text.send(sender, "commands.help-player", values);
        // Admin help is sent as a second message after player help, using the same placeholders.
        if (sender.hasPermission("wglocale.admin")) {
            this.text.send(sender, "commands.help-admin", values);
        }
    }

    /**
     * Mode, the enabled flags and the bridge state are rendered as localized terms in the sender's
     * language. Language codes and counts are shown as raw values.
     */
    private void showStatus(CommandSender sender) {
        Map<String, String> values = new LinkedHashMap<>();
        values.put("minecraft", this.plugin.getServer().getMinecraftVersion());
        values.put("java", Integer.toString(Runtime.version().feature()));
        values.put("worldguard", this.plugin.worldGuardVersion());
        values.put("mode", modeName(sender, this.plugin.settings().languageMode()));
        values.put("language", this.plugin.settings().serverLanguage());
        values.put("fallback", this.plugin.settings().fallbackLanguage());
        values.put("locales", Integer.toString(this.locales.languages().size()));
        values.put("deny", enabledName(sender, this.plugin.settings().denyEnabled()));
        values.put("movement", enabledName(sender, this.plugin.settings().movementEnabled()));
        // Reports whether the bridge actually installed, which can differ from the movement
        // setting above it.
        values.put("bridge", term(sender, this.plugin.movementBridgeInstalled() ? "bridge-active" : "bridge-fallback"));
        values.put("wg_help", enabledName(sender, this.plugin.settings().worldGuardHelpEnabled()));
        this.text.send(sender, "commands.status", values);
    }

    /**
     * Builds a new map on every call. It holds the label the sender typed plus one cmd_ token for
     * each subcommand and nested word, so help texts show names the sender can type back.
     */
    private Map<String, String> commandVars(CommandSender sender, String label) {
        Map<String, String> values = new LinkedHashMap<>();
        values.put("label", label);
        values.put("cmd_help", commandToken(sender, "help"));
        values.put("cmd_reload", commandToken(sender, "reload"));
        values.put("cmd_language", commandToken(sender, "language"));
        values.put("cmd_status", commandToken(sender, "status"));
        values.put("cmd_preview", commandToken(sender, "preview"));
        values.put("cmd_guide", commandToken(sender, "guide"));
        values.put("cmd_worldguard", commandToken(sender, "worldguard"));
        values.put("cmd_here", commandToken(sender, "here"));
        values.put("cmd_list", commandToken(sender, "list"));
        values.put("cmd_set", commandToken(sender, "set"));
        values.put("cmd_mode", commandToken(sender, "mode"));
        values.put("cmd_server", commandToken(sender, "server"));
        values.put("cmd_player", commandToken(sender, "player"));
        values.put("cmd_regions", commandToken(sender, "regions"));
        values.put("cmd_flags", commandToken(sender, "flags"));
        values.put("cmd_admin", commandToken(sender, "admin"));
        return values;
    }

    /**
     * With localized subcommands off, returns the English name. Otherwise returns the sender's
     * alias, falling back to the English name when the alias is null or blank.
     */
    private String commandToken(CommandSender sender, String canonical) {
        if (!this.plugin.settings().localizedSubcommands()) {
            return canonical;
        }
        String language = this.locales.languageFor(sender);
        String alias = this.locales.commandAlias(language, canonical);
        return alias == null || alias.isBlank() ? canonical : alias;
    }

    private String modeName(CommandSender sender, PluginSettings.LanguageMode mode) {
        return term(sender, mode == PluginSettings.LanguageMode.PLAYER ? "mode-player" : "mode-server");
    }

    private String enabledName(CommandSender sender, boolean enabled) {
        return term(sender, enabled ? "enabled" : "disabled");
    }

    private String term(CommandSender sender, String key) {
        return this.locales.raw(this.locales.languageFor(sender), "terms." + key);
    }

    /**
     * Admin permission alone is enough; wglocale.use is not also required.
     */
    private boolean canUse(CommandSender sender) {
        return sender.hasPermission("wglocale.use") || sender.hasPermission("wglocale.admin");
    }

    /**
     * Sends the admin-required message itself, so callers only need to return on false.
     */
    private boolean requireAdmin(CommandSender sender) {
        if (sender.hasPermission("wglocale.admin")) {
            return true;
        }
        this.text.send(sender, "commands.admin-required");
        return false;
    }

    private String canonicalize(CommandSender sender, String value) {
        return canonicalNested(sender, value, CANONICAL);
    }

    /**
     * Lowercases the input with Locale.ROOT, then returns the first option that equals it or lists
     * it among that option's names for the sender's language. With no match it returns the
     * lowercased input, and callers treat that as invalid through a membership check or a default
     * branch.
     */
    private String canonicalNested(CommandSender sender, String value, List<String> options) {
        String raw = value.toLowerCase(Locale.ROOT);
        String language = this.locales.languageFor(sender);
        for (String option : options) {
            if (option.equals(raw) || this.locales.commandNamesFor(language, option).contains(raw)) {
                return option;
            }
        }
        return raw;
    }

    /**
     * Mirrors the parsing in onCommand. Earlier arguments are canonicalized the same way, so
     * localized names lead to the right next suggestions, and admin-only branches are hidden from
     * non-admins. Senders without permission get an empty list.
     */
    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!canUse(sender)) {
            return List.of();
        }
        String language = this.locales.languageFor(sender);
        if (args.length == 1) {
            Set<String> values = new LinkedHashSet<>();
            // The LinkedHashSet drops duplicate names before filtering.
            for (String canonical : PLAYER_COMMANDS) values.addAll(this.locales.commandNamesFor(language, canonical));
            if (sender.hasPermission("wglocale.admin")) {
                for (String canonical : ADMIN_COMMANDS) values.addAll(this.locales.commandNamesFor(language, canonical));
            }
            return filter(values, args[0]);
        }
        if (args.length == 2 && canonicalize(sender, args[0]).equals("guide")) {
            Set<String> values = new LinkedHashSet<>();
            for (String canonical : GUIDE_TOPICS) values.addAll(this.locales.commandNamesFor(language, canonical));
            return filter(values, args[1]);
        }
        if (args.length == 2 && canonicalize(sender, args[0]).equals("language")) {
            Set<String> values = new LinkedHashSet<>();
            values.addAll(this.locales.commandNamesFor(language, "list"));
            if (sender.hasPermission("wglocale.admin")) {
                values.addAll(this.locales.commandNamesFor(language, "set"));
                values.addAll(this.locales.commandNamesFor(language, "mode"));
            }
            return filter(values, args[1]);
        }
        // Language codes are suggested exactly as loaded, without the lowercasing and
        // dash-to-underscore conversion that onCommand applies to typed codes.
        if (sender.hasPermission("wglocale.admin") && args.length == 3 && canonicalize(sender, args[0]).equals("language") && canonicalNested(sender, args[1], NESTED_LANGUAGE).equals("set")) {
            return filter(this.locales.languages(), args[2]);
        }
        if (sender.hasPermission("wglocale.admin") && args.length == 3 && canonicalize(sender, args[0]).equals("language") && canonicalNested(sender, args[1], NESTED_LANGUAGE).equals("mode")) {
            Set<String> values = new LinkedHashSet<>();
            for (String canonical : LANGUAGE_MODES) values.addAll(this.locales.commandNamesFor(language, canonical));
            return filter(values, args[2]);
        }
        if (sender.hasPermission("wglocale.admin") && args.length == 2 && canonicalize(sender, args[0]).equals("preview")) {
            return filter(ACTIONS, args[1]);
        }
        return List.of();
    }

    /**
     * Matches by case-insensitive prefix and returns the results in natural, case-sensitive order.
     * For example, input "Re" against reload, regions and status yields [regions, reload].
     */
    private List<String> filter(Iterable<String> values, String input) {
        String needle = input.toLowerCase(Locale.ROOT);
        List<String> out = new ArrayList<>();
        for (String value : values) {
            if (value.toLowerCase(Locale.ROOT).startsWith(needle)) {
                out.add(value);
            }
        }
        out.sort(Comparator.naturalOrder());
        return out;
    }

    /**
     * Uses the exception message when it has text, otherwise the class's simple name. A
     * message-less IllegalStateException therefore shows as "IllegalStateException".
     */
    private String safeError(RuntimeException ex) {
        String message = ex.getMessage();
        return message == null || message.isBlank() ? ex.getClass().getSimpleName() : message;
    }
}
