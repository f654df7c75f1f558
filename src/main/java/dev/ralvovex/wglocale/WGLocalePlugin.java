/*
 * Bootstraps the plugin. onEnable checks the Java feature release, the Minecraft version and that
 * WorldGuard is present and enabled, and disables itself and stops at the first check that fails.
 * It then loads configuration and locales, registers the deny, movement and help listeners, and
 * wires up /wgl. The config and locale managers are the shared state. reloadEverything,
 * setServerLanguage and setLanguageMode each push the config's current settings into the locale
 * manager, rewrite the localized config comments, and only then refresh the command's description
 * and usage. onDisable only undoes the movement bridge install.
 */
package dev.ralvovex.wglocale;

import dev.ralvovex.wglocale.command.WglCommand;
import dev.ralvovex.wglocale.config.ConfigManager;
import dev.ralvovex.wglocale.config.PluginSettings;
import dev.ralvovex.wglocale.lang.LocaleManager;
import dev.ralvovex.wglocale.text.TextRenderer;
import dev.ralvovex.wglocale.util.VersionGuard;
import dev.ralvovex.wglocale.worldguard.ActionClassifier;
import dev.ralvovex.wglocale.worldguard.DenyEventBridge;
import dev.ralvovex.wglocale.worldguard.DenyMessageService;
import dev.ralvovex.wglocale.worldguard.DirectDenyBridge;
import dev.ralvovex.wglocale.worldguard.MovementHandlerBridge;
import dev.ralvovex.wglocale.worldguard.WorldGuardHelpBridge;
import dev.ralvovex.wglocale.worldguard.WorldGuardHelpService;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public final class WGLocalePlugin extends JavaPlugin {
    private ConfigManager configManager;
    private LocaleManager localeManager;
    private TextRenderer textRenderer;
    private MovementHandlerBridge movementHandlerBridge;
    /**
     * Kept so refreshCommandMetadata can re-localize the description and usage after reloads or
     * language changes. It stays null when plugin.yml lacks /wgl.
     */
    private PluginCommand rootCommand;

    @Override
    public void onEnable() {
        if (Runtime.version().feature() < 25) {
            getLogger().severe("WGLocale requires Java 25 or newer.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        if (!VersionGuard.isSupportedMinecraft()) {
            getLogger().severe("WGLocale supports Minecraft 26.2 and newer only.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        Plugin worldGuard = getServer().getPluginManager().getPlugin("WorldGuard");
        if (worldGuard == null || !worldGuard.isEnabled()) {
            getLogger().severe("WorldGuard is required and must be enabled.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // Order matters here. Settings must be loaded before the locale manager reads them.
        // Locales must be loaded and checked against every action key before config comments are
        // localized from them.
        this.configManager = new ConfigManager(this);
        this.configManager.load();
        this.localeManager = new LocaleManager(this);
        this.localeManager.load(settings());
        this.localeManager.validateBuiltIns(ActionClassifier.actionKeys());
        this.configManager.applyLocalizedComments(this.localeManager);
        this.textRenderer = new TextRenderer(this, this.localeManager);

        // One DenyMessageService instance is registered as a listener itself and is also shared by
        // both bridges.
        DenyMessageService denyMessageService = new DenyMessageService(this, this.localeManager, this.textRenderer);
        getServer().getPluginManager().registerEvents(denyMessageService, this);
        getServer().getPluginManager().registerEvents(new DenyEventBridge(this, denyMessageService), this);
        getServer().getPluginManager().registerEvents(new DirectDenyBridge(this, denyMessageService), this);

        this.movementHandlerBridge = new MovementHandlerBridge(this, this.localeManager, this.textRenderer);
        // The install result feeds only the startup log line, where false appears as "fallback".
        boolean movementActive = this.movementHandlerBridge.install();

        WorldGuardHelpService worldGuardHelp = new WorldGuardHelpService(this, this.localeManager, this.textRenderer);
        getServer().getPluginManager().registerEvents(new WorldGuardHelpBridge(this, this.localeManager, worldGuardHelp), this);

        // Disabling here still runs onDisable, which uninstalls the movement bridge installed
        // above.
        this.rootCommand = getCommand("wgl");
        if (this.rootCommand == null) {
            getLogger().severe("Command /wgl is missing from plugin.yml.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        WglCommand wglCommand = new WglCommand(this, this.localeManager, this.textRenderer, worldGuardHelp);
        this.rootCommand.setExecutor(wglCommand);
        this.rootCommand.setTabCompleter(wglCommand);
        refreshCommandMetadata();

        // This only warns. Any other version string, including "unknown", keeps running, because
        // only the 7.0.18 prefix is compared.
        if (!worldGuardVersion().startsWith("7.0.18")) {
            getLogger().warning("WGLocale's deny-event adapter is verified against WorldGuard 7.0.18; running " + worldGuardVersion() + ". Test deny messages after WorldGuard upgrades.");
        }
        getLogger().info("WGLocale " + getPluginMeta().getVersion()
                + " enabled on Minecraft " + getServer().getMinecraftVersion()
                + " / Java " + Runtime.version().feature()
                + " / WorldGuard " + worldGuardVersion()
                + ". Languages: " + this.localeManager.languages().size()
                + ". Movement bridge: " + (movementActive ? "enabled" : "fallback")
                + ". WorldGuard help: " + (settings().worldGuardHelpEnabled() ? "enabled" : "disabled"));
    }

    @Override
    public void onDisable() {
        // Null when onEnable returned at one of the early checks, since the bridge is created only
        // after they pass.
        if (this.movementHandlerBridge != null) {
            this.movementHandlerBridge.uninstall();
        }
    }

    /**
     * Delegates on every call, so callers see whatever settings the config manager holds now,
     * including after a reload.
     */
    public PluginSettings settings() {
        return this.configManager.settings();
    }

    /**
     * Unlike onEnable, this also calls updateSettings after load, so the reloaded settings reach
     * the locale manager before comments and command metadata are rebuilt. A RuntimeException from
     * any step propagates to the caller, and the steps that already ran stay applied.
     */
    public void reloadEverything() {
        this.configManager.reload();
        this.localeManager.load(this.configManager.settings());
        this.localeManager.validateBuiltIns(ActionClassifier.actionKeys());
        this.localeManager.updateSettings(this.configManager.settings());
        this.configManager.applyLocalizedComments(this.localeManager);
        refreshCommandMetadata();
    }

    /**
     * Does not reload locale files. It hands the language to the config manager, feeds the
     * resulting settings to the locale manager, regenerates the localized comments, and
     * re-localizes /wgl's description and usage.
     */
    public void setServerLanguage(String language) {
        this.configManager.setServerLanguage(language);
        this.localeManager.updateSettings(this.configManager.settings());
        this.configManager.applyLocalizedComments(this.localeManager);
        refreshCommandMetadata();
    }

    public void setLanguageMode(PluginSettings.LanguageMode mode) {
        this.configManager.setLanguageMode(mode);
        this.localeManager.updateSettings(this.configManager.settings());
        this.configManager.applyLocalizedComments(this.localeManager);
        refreshCommandMetadata();
    }

    public boolean movementBridgeInstalled() {
        return this.movementHandlerBridge != null && this.movementHandlerBridge.installed();
    }

    /**
     * Looks WorldGuard up on every call and returns "unknown" when the plugin manager has no such
     * plugin.
     */
    public String worldGuardVersion() {
        Plugin worldGuard = getServer().getPluginManager().getPlugin("WorldGuard");
        return worldGuard == null ? "unknown" : worldGuard.getPluginMeta().getVersion();
    }

    /**
     * Does nothing until onEnable has built both managers and found the command.
     */
    private void refreshCommandMetadata() {
        if (this.rootCommand == null || this.localeManager == null || this.configManager == null) {
            return;
        }
        // The description follows the resolved server language, not any player's language. With
        // localized subcommands on, the usage becomes "/wgl " plus that language's help alias;
        // otherwise it is "/wgl help".
        String language = this.localeManager.resolve(settings().serverLanguage());
        this.rootCommand.setDescription(this.localeManager.raw(language, "commands.bukkit-description"));
        String helpToken = settings().localizedSubcommands()
                ? this.localeManager.commandAlias(language, "help")
                : "help";
        this.rootCommand.setUsage("/wgl " + helpToken);
    }
}
