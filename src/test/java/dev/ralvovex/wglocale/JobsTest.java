/*
 * Drives each user-facing feature end to end through TestServer. Every test boots a fresh server
 * in its own folder with the default versions and bundled config; anna joins as an admin and ivan
 * as a plain English player. Each test then feeds console lines and asserts the exact text the
 * named sender received, prefixed with chat: or actionbar:. The region layout in
 * TestServer.REGIONS fixes which coordinates count as spawn, garden, castle, jail, cell, yard and
 * shop.
 */
package dev.ralvovex.wglocale;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.session.SessionManager;
import com.sk89q.worldguard.session.handler.EntryFlag;
import com.sk89q.worldguard.session.handler.ExitFlag;

import dev.ralvovex.wglocale.lang.LocaleManager;
import dev.ralvovex.wglocale.worldguard.TranslatedEntryHandler;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One test a job of the plugin, through the plugin as the stand-in server loads it.
 */
class JobsTest {
    /**
     * A new folder per test, so config and language files written by one test never reach another.
     */
    @TempDir
    Path folder;
    /**
     * Rebuilt before every test and stopped after it; tests that need other versions or config
     * close it first.
     */
    private TestServer t;

    @BeforeEach
    void start() throws Exception {
        // Defaults: Minecraft 26.2, WorldGuard 7.0.18 and the bundled config.
        this.t = new TestServer(this.folder);
        // anna gets wglocale.admin and is a member of spawn; ivan gets neither, so checks split on
        // who runs them.
        this.t.run("CONSOLE", "join anna en-US wglocale.admin");
        this.t.run("CONSOLE", "join ivan en-GB");
    }

    @AfterEach
    void stop() {
        this.t.close();
    }

    /**
     * Returns the server's completions for that player on the given line.
     */
    private List<String> tab(String who, String line) {
        return this.t.server.tabComplete(this.t.server.getPlayerExact(who), line);
    }

    @Test
    void startWritesFilesAndStopRestoresWorldGuardHandlers() {
        // The whole enable line is matched, so any change to its wording or order breaks this
        // test.
        assertTrue(this.t.logged("WGLocale 1.0.0 enabled on Minecraft 26.2 / Java 25 / WorldGuard 7.0.18. Languages: 7. Movement bridge: enabled"));
        // No warning about a missing locale is logged on a clean start.
        assertFalse(this.t.logged("missing"));
        assertTrue(Files.exists(this.folder.resolve("plugins/WGLocale/config.yml")));
        // Every built-in language is written out as its own file on first start.
        LocaleManager.BUILT_IN.forEach(code -> assertTrue(Files.exists(this.folder.resolve("plugins/WGLocale/languages/" + code + ".yml"))));
        SessionManager sessions = WorldGuard.getInstance().getPlatform().getSessionManager();
        // Stopping must put WorldGuard's session handlers back.
        this.t.close();
        // registerHandler returning false means the factory is already registered, so the entry
        // and exit handlers were restored.
        assertFalse(sessions.registerHandler(EntryFlag.FACTORY, null), "WorldGuard's entry handler is back");
        assertFalse(sessions.registerHandler(ExitFlag.FACTORY, null), "WorldGuard's exit handler is back");
        // false here means the plugin's handler is no longer registered.
        assertFalse(sessions.unregisterHandler(TranslatedEntryHandler.FACTORY));
    }

    @Test
    void failedStartChecksLogOneLineAndDisable() throws Exception {
        // Closed first so a second server can boot in a sibling folder.
        this.t.close();
        // 1.21.11 is below 26.2, so the plugin logs one line, stays disabled and registers no
        // command.
        try (TestServer old = new TestServer(this.folder.resolve("old"), "1.21.11", "7.0.18", null)) {
            assertTrue(old.logged("WGLocale supports Minecraft 26.2 and newer only."));
            assertFalse(old.plugin().isEnabled());
            assertTrue(old.run("CONSOLE", "wgl").contains("Unknown command"));
        }
        // WorldGuard "none" boots without WorldGuard.
        try (TestServer none = new TestServer(this.folder.resolve("none"), "26.2", "none", null)) {
            assertTrue(none.logged("WorldGuard is required and must be enabled."));
            assertFalse(none.plugin().isEnabled());
        }
    }

    @Test
    void configGetsDefaultsVersionAndLocalizedComments() throws Exception {
        this.t.close();
        // Old version 1, an unknown mode, an upper-case language, a negative cooldown and
        // mixed-case display.
        try (TestServer old = new TestServer(this.folder.resolve("old"), "26.2", "7.0.18",
                "config-version: 1\nlanguage: {mode: bogus, server: DE}\nmessages: {deny: {cooldown-ms: -5, display: Chat}}\n")) {
            String config = old.read("plugins/WGLocale/config.yml");
            // The file is rewritten at version 3, with comments in the server language, German
            // here.
            assertTrue(config.contains("config-version: 3"));
            assertTrue(config.contains("# WGLocale-Konfiguration"));
            assertTrue(config.contains("cooldown-ms: 2000"), "a missing key gets its default");
            // The file keeps defaults for missing keys, while the loaded -5 becomes 0.
            assertEquals(0L, old.plugin().settings().denyCooldownMillis(), "a negative cooldown is clamped");
            // "DE" is lowercased and "bogus" falls back to PLAYER; "Chat" is read as CHAT
            // regardless of case.
            assertEquals("de", old.plugin().settings().serverLanguage());
            assertEquals("PLAYER", old.plugin().settings().languageMode().name());
            assertEquals("CHAT", old.plugin().settings().denyDisplay().name());
        }
    }

    @Test
    void playerModeFollowsTheClientLocale() {
        // de-AT resolves to the base language de.
        this.t.run("CONSOLE", "join hans de-AT");
        assertTrue(this.t.run("hans", "chat hans /wgl").contains("(de, WorldGuard 7.0.18)"));
    }

    @Test
    void overviewShowsVersionsAndHelpWord() {
        // ivan's en-GB resolves to en; the whole two-line reply is matched.
        assertEquals("chat: WGLocale 1.0.0 (en, WorldGuard 7.0.18)\nType /wgl help for help.", this.t.run("ivan", "chat ivan /wgl"));
    }

    @Test
    void helpShowsTheAdminPartToAdminsOnly() {
        assertFalse(this.t.run("ivan", "chat ivan /wgl help").contains("/wgl reload"));
        assertTrue(this.t.run("anna", "chat anna /wgl help").contains("/wgl reload"));
        String unknown = this.t.run("ivan", "chat ivan /wgl fly");
        // An unknown word gets an error line followed by the help hint.
        assertTrue(unknown.startsWith("chat: Unknown subcommand: fly\nchat: /wgl help"));
    }

    @Test
    void languageShowsSettingsAndList() {
        // The mode is per player by default, and ivan's own language resolves to en.
        assertEquals("chat: Mode: per player, server: en, yours: en, fallback: en", this.t.run("ivan", "chat ivan /wgl language"));
        assertTrue(this.t.run("ivan", "chat ivan /wgl language list").contains("de — Deutsch, en — English, es — Español"));
    }

    @Test
    void languageSetSavesAndRelocalizesComments() throws Exception {
        // Setting the server language needs admin; an unknown code is refused before anything is
        // saved.
        assertEquals("chat: This needs admin permission.", this.t.run("ivan", "chat ivan /wgl language set de"));
        assertEquals("chat: Language not found: zz", this.t.run("anna", "chat anna /wgl language set zz"));
        assertEquals("chat: Server language set to Deutsch (de).", this.t.run("anna", "chat anna /wgl language set de"));
        String config = this.t.read("plugins/WGLocale/config.yml");
        // After the change the saved file holds the new value and German comments.
        assertTrue(config.contains("server: de") && config.contains("# WGLocale-Konfiguration"));
    }

    @Test
    void languageModeServerUsesTheServerLanguage() throws Exception {
        this.t.run("CONSOLE", "join hans de-DE");
        this.t.run("anna", "chat anna /wgl language mode server");
        assertTrue(this.t.read("plugins/WGLocale/config.yml").contains("mode: server"));
        // In server mode hans, with a de-DE client, still sees en.
        assertTrue(this.t.run("hans", "chat hans /wgl").contains("(en, WorldGuard"));
        // An unknown mode word gets the usage line.
        assertTrue(this.t.run("anna", "chat anna /wgl language mode sideways").contains("Usage:"));
    }

    @Test
    void guideAndWorldGuardShowHelpPages() {
        assertTrue(this.t.run("ivan", "chat ivan /wgl worldguard").startsWith("chat: WorldGuard 7.0.18 guards"));
        assertTrue(this.t.run("ivan", "chat ivan /wgl guide flags").contains("/rg flag"));
        // An unknown guide topic gets the usage line.
        assertTrue(this.t.run("ivan", "chat ivan /wgl guide pirates").startsWith("chat: Usage: /wgl guide"));
    }

    @Test
    void hereListsRegionsHighestPriorityFirst() {
        // ivan's starting position lies in both spawn and garden, so both are listed, highest
        // priority first.
        assertEquals("chat: Regions here: spawn (p=10), garden (p=0)", this.t.run("ivan", "chat ivan /wgl here"));
        this.t.run("ivan", "teleport ivan 200 64 200");
        // At 200, 64, 200 no region applies.
        assertEquals("chat: No regions here.", this.t.run("ivan", "chat ivan /wgl here"));
        // Console has no position, so the command refuses it.
        assertEquals("chat: Only players can use this.", this.t.run("CONSOLE", "wgl here"));
    }

    @Test
    void reloadReadsTheFileAgain() throws Exception {
        // Only display is set; the other keys take their defaults on reload.
        this.t.write("plugins/WGLocale/config.yml", "messages: {deny: {display: chat}}\n");
        assertTrue(this.t.run("anna", "chat anna /wgl reload").startsWith("chat: Reloaded in"));
        // The deny now arrives in chat instead of on the action bar.
        assertEquals("chat: You can't break blocks here.", this.t.run("ivan", "act ivan break 1 64 1"));
    }

    @Test
    void statusShowsVersionsAndBridge() {
        String status = this.t.run("CONSOLE", "wgl status");
        assertTrue(status.contains("Minecraft 26.2, Java 25, WorldGuard 7.0.18") && status.contains("bridge: active"));
    }

    @Test
    void previewShowsTheDenyMessageToPlayersOnly() {
        // Without an action word preview shows the generic text, on the action bar that the
        // default display uses.
        assertEquals("actionbar: You can't do that here.", this.t.run("anna", "chat anna /wgl preview"));
        assertEquals("actionbar: You can't fight players here.", this.t.run("anna", "chat anna /wgl preview pvp"));
        assertEquals("chat: Unknown action: fly", this.t.run("anna", "chat anna /wgl preview fly"));
        // A console sender cannot be shown a deny, so preview refuses it.
        assertEquals("chat: Only players can preview.", this.t.run("CONSOLE", "wgl preview"));
    }

    @Test
    void localizedWordsAndTabCompletion() {
        this.t.run("CONSOLE", "join hans de-DE");
        this.t.run("CONSOLE", "join olga ru-RU");
        // German and Russian players may type the subcommand in their own language.
        assertTrue(this.t.run("hans", "chat hans /wgl hilfe").contains("/wgl hilfe"));
        assertTrue(this.t.run("olga", "chat olga /wgl помощь").contains("/wgl помощь"));
        // hans is offered both the English and the German words, sorted.
        assertEquals(List.of("help", "here", "hier", "hilfe"), tab("hans", "wgl h"));
        // anna, on English, gets only the English words.
        assertEquals(List.of("help", "here"), tab("anna", "wgl he"));
        assertEquals(List.of("list"), tab("ivan", "wgl language "));
        // language set and language mode are offered only to admins.
        assertEquals(List.of("list", "mode", "set"), tab("anna", "wgl language "));
    }

    @Test
    void permissionsGateEveryWord() {
        // bob joins without wglocale.use.
        this.t.run("CONSOLE", "join bob en-US -wglocale.use");
        assertEquals("chat: You don't have permission.", this.t.run("bob", "chat bob /wgl help"));
        // Without permission nothing is completed.
        assertEquals(List.of(), tab("bob", "wgl "));
        for (String word : new String[] {"reload", "status", "preview", "language mode server"}) {
            // Each admin word, including a nested one, is refused to ivan.
            assertEquals("chat: This needs admin permission.", this.t.run("ivan", "chat ivan /wgl " + word));
        }
        // Admin words are hidden from tab completion too.
        assertEquals(List.of(), tab("ivan", "wgl re"));
    }

    @Test
    void worldGuardHelpIsLocalizedAndOtherSubcommandsPassOn() {
        // /rg help is answered in the player's language.
        assertTrue(this.t.run("ivan", "chat ivan /rg help flags").contains("/rg flag"));
        assertTrue(this.t.run("ivan", "chat ivan /wg help").startsWith("chat: WorldGuard 7.0.18 guards"));
        // The namespaced label and the ? alias are caught as well, even from the console.
        assertTrue(this.t.run("CONSOLE", "worldguard:rg ? flags").contains("/rg flag"));
        assertTrue(this.t.run("CONSOLE", "rg").contains("/rg define"));
        // Other /rg subcommands reach WorldGuard unchanged.
        assertEquals("chat: WorldGuard: /rg info", this.t.run("ivan", "chat ivan /rg info"));
    }

    @Test
    void denyMessagesAreLocalizedOnceAndWorldGuardStaysSilent() {
        // ivan is no member at 1, 64, 1, so breaking is denied with the localized text.
        assertEquals("actionbar: You can't break blocks here.", this.t.run("ivan", "act ivan break 1 64 1"));
        // The cooldown is shared by all actions, so a place right after the break sends nothing.
        assertEquals("", this.t.run("ivan", "act ivan place 1 64 1"), "within the cooldown");
        // anna is a member of spawn, so no deny is sent.
        assertEquals("", this.t.run("anna", "act anna break 7 64 7"), "members may build");
        // shop sets its own deny-message, so WorldGuard's text is sent instead, with its colour
        // code gone from the plain text.
        assertEquals("chat: Shop rules", this.t.run("ivan", "act ivan break 95 64 5"), "a region's own text is kept");
    }

    @Test
    void mountAndDismountDenialsAreLocalized() {
        // Mounting is denied with localized text, and the mount does not happen.
        assertEquals("actionbar: You can't ride here.", this.t.run("ivan", "mount ivan horse"));
        assertNull(this.t.server.getPlayerExact("ivan").getVehicle());
        // A region's own text is WorldGuard's to send.
        this.t.run("ivan", "teleport ivan 95 64 5");
        // In shop the region's own text wins for mounts too.
        assertEquals("chat: Shop rules", this.t.run("ivan", "mount ivan horse"));
        assertNull(this.t.server.getPlayerExact("ivan").getVehicle());
        // Olga rides from outside every region into garden, where she is no member.
        this.t.run("CONSOLE", "join olga en-GB");
        // 15, 64, 15 is outside spawn, which ends at 10.
        this.t.run("olga", "move olga 15 64 15");
        this.t.run("olga", "mount olga horse");
        // 3, 64, 3 lies inside garden and spawn, and olga is a member of neither.
        this.t.run("olga", "move olga 3 64 3");
        assertEquals("actionbar: You may not dismount here.", this.t.run("olga", "dismount olga"));
        // The dismount is refused, so olga stays on the horse.
        assertTrue(this.t.server.getPlayerExact("olga").getVehicle() instanceof Horse);
    }

    @Test
    void entryAndExitDenialsAreLocalized() {
        // castle, from x 20 to 30, denies entry, so ivan is kept at x 0.
        assertEquals("actionbar: You may not enter this region.", this.t.run("ivan", "move ivan 25 64 5"));
        assertEquals(0, this.t.server.getPlayerExact("ivan").getLocation().getBlockX());
        this.t.run("ivan", "teleport ivan 45 64 5");
        // jail denies exit on foot, so ivan stays at x 45.
        assertEquals("actionbar: You may not leave this region.", this.t.run("ivan", "move ivan 55 64 5"));
        assertEquals(45, this.t.server.getPlayerExact("ivan").getLocation().getBlockX());
    }

    @Test
    void movementBridgeFallsBackWhenWorldGuardsHandlersAreMissing() throws Exception {
        this.t.close();
        // Booted by hand so that WorldGuard's exit handler can be removed before the plugin loads.
        Server server = new Server(this.folder.toFile(), "26.2");
        server.enablePlugin(new WorldGuardPlugin(), WorldGuardPlugin.meta("7.0.18"));
        SessionManager sessions = WorldGuard.getInstance().getPlatform().getSessionManager();
        sessions.unregisterHandler(ExitFlag.FACTORY);
        server.loadPlugin();
        try {
            // Without both handlers the plugin keeps WorldGuard's own entry handler in place.
            assertFalse(sessions.registerHandler(EntryFlag.FACTORY, null), "WorldGuard's entry handler stays");
            server.consoleCommand("wgl status");
            assertTrue(server.getConsoleSender().received().get(0).contains("bridge: fallback (WorldGuard handlers)"));
            Player hans = server.join("hans", Locale.GERMANY, List.of());
            server.move(hans, new Location(hans.getWorld(), 25, 64, 5));
            // The German player then gets WorldGuard's English text in chat.
            assertEquals(List.of("chat: Hey! You are not permitted to enter this area."), hans.received());
        } finally {
            // Stopped in finally, so a failed assertion still shuts the server down.
            server.stop();
        }
    }
}
