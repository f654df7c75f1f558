/*
 * Checks the rules behind the features at their branches: language fallback, switches in the
 * config, WorldGuard exit flags, cooldown cleanup, version parsing and event classification. Most
 * tests boot their own server with TestServer and assert the text a player received; the last two
 * call VersionGuard and ActionClassifier directly.
 */
package dev.ralvovex.wglocale;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sk89q.worldguard.bukkit.cause.Cause;
import com.sk89q.worldguard.bukkit.event.block.BreakBlockEvent;
import com.sk89q.worldguard.bukkit.event.block.PlaceBlockEvent;
import com.sk89q.worldguard.bukkit.event.block.UseBlockEvent;
import com.sk89q.worldguard.bukkit.event.entity.DamageEntityEvent;
import com.sk89q.worldguard.bukkit.event.entity.DestroyEntityEvent;
import com.sk89q.worldguard.bukkit.event.entity.SpawnEntityEvent;
import com.sk89q.worldguard.bukkit.event.entity.UseEntityEvent;
import com.sk89q.worldguard.bukkit.event.inventory.UseItemEvent;

import dev.ralvovex.wglocale.util.VersionGuard;
import dev.ralvovex.wglocale.worldguard.ActionClassifier;

import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules the jobs rest on, where they branch.
 */
class RulesTest {
    /**
     * Each test gets a fresh folder, so a written language file or config stays in that test.
     */
    @TempDir
    Path folder;

    @Test
    void languagesResolveThroughTheFallbackChainAndAddedFiles() throws Exception {
        // The server language xx has no file, so the plugin warns and the fallback fr carries the
        // messages.
        try (TestServer t = new TestServer(this.folder, "26.2", "7.0.18", "language: {server: xx, fallback: fr}\n")) {
            assertTrue(t.logged("language.server points to missing locale 'xx'"));
            // A file with only a name is enough to make the language exist after reload.
            t.write("plugins/WGLocale/languages/pt-BR.yml", "meta: {name: Português}\n");
            t.run("CONSOLE", "wgl reload");
            t.run("CONSOLE", "join joao pt-BR");
            t.run("CONSOLE", "join hans de-CH");
            t.run("CONSOLE", "join zed zz");
            // The file name pt-BR is listed as pt_br.
            assertTrue(t.run("joao", "chat joao /wgl language list").contains("pt_br — Português"));
            // joao's file has no error text, so the French fallback answers.
            assertEquals("chat: Sous-commande inconnue : fly", t.run("joao", "chat joao /wgl fly").lines().findFirst().orElseThrow());
            // de-CH resolves to de, which has the text.
            assertTrue(t.run("hans", "chat hans /wgl fly").startsWith("chat: Unbekannter Unterbefehl: fly"));
            // zz has no file at all, so the fallback fr is used.
            assertTrue(t.run("zed", "chat zed /wgl fly").startsWith("chat: Sous-commande inconnue : fly"));
        }
    }

    @Test
    void switchedOffPartsLeaveWorldGuardItsOwnTexts() throws Exception {
        // Deny, movement, /rg help interception and localized subcommand words are all switched
        // off.
        try (TestServer t = new TestServer(this.folder, "26.2", "7.0.18", "messages: {deny: {enabled: false}, movement: {enabled: false}}\n"
                + "worldguard-help: {intercept-region: false}\ncommands: {localized-subcommands: false}\n")) {
            t.run("CONSOLE", "join hans de-DE");
            // With deny off, WorldGuard's own English text reaches the German player in chat.
            assertEquals("chat: Hey! Sorry, but you can't break that block here.", t.run("hans", "act hans break 1 64 1"));
            assertEquals("chat: Hey! You are not permitted to enter this area.", t.run("hans", "move hans 25 64 5"));
            // /rg help now reaches WorldGuard.
            assertEquals("chat: WorldGuard: /rg help", t.run("hans", "chat hans /rg help"));
            assertTrue(t.run("hans", "chat hans /wg help").startsWith("chat: WorldGuard 7.0.18"));
            // hilfe is no longer a word, yet the error itself is still in German.
            assertTrue(t.run("hans", "chat hans /wgl hilfe").startsWith("chat: Unbekannter Unterbefehl: hilfe"));
        }
    }

    @Test
    void exitByTeleportAndOverrideAndARegionsOwnText() throws Exception {
        try (TestServer t = new TestServer(this.folder)) {
            t.run("CONSOLE", "join ivan en-GB");
            Player ivan = t.server.getPlayerExact("ivan");
            t.run("ivan", "teleport ivan 45 64 5");
            t.run("ivan", "teleport ivan 200 64 200");
            // jail allows exit via teleport, so the teleport to 200 succeeds.
            assertEquals(200, ivan.getLocation().getBlockX(), "the jail lets a teleport out");
            t.run("ivan", "teleport ivan 65 64 5");
            // cell's own exit message is kept with %name% filled in, and the teleport is refused.
            assertEquals("chat: Stay, ivan", t.run("ivan", "teleport ivan 200 64 200"));
            assertEquals(65, ivan.getLocation().getBlockX());
            t.run("ivan", "move ivan 75 64 5");
            // yard, from x 71 to 80, has exit-override, so walking out of cell at 65 into it
            // succeeds.
            assertEquals(75, ivan.getLocation().getBlockX(), "the yard overrides the cell's exit");
        }
    }

    @Test
    void denyCooldownIsDroppedWhenThePlayerQuits() throws Exception {
        try (TestServer t = new TestServer(this.folder)) {
            t.run("CONSOLE", "join ivan en-GB");
            // This sends a message and starts ivan's cooldown.
            t.run("ivan", "act ivan break 1 64 1");
            t.run("CONSOLE", "quit ivan");
            t.run("CONSOLE", "join ivan en-GB");
            // Quitting dropped the cooldown, so an immediate repeat after rejoining is sent.
            assertEquals("actionbar: You can't break blocks here.", t.run("ivan", "act ivan break 1 64 1"));
        }
    }

    @Test
    void versionGuardAcceptsTwentySixTwoAndNewer() {
        for (String version : List.of("26.2", "26.2.1", "26.10", "27.0")) {
            // A new Server makes Bukkit report the given version.
            new Server(this.folder.toFile(), version);
            // The minor part is compared as a number, so 26.10 passes.
            assertTrue(VersionGuard.isSupportedMinecraft(), version);
        }
        for (String version : List.of("26.1", "1.21.11", "snapshot")) {
            new Server(this.folder.toFile(), version);
            // 26.1 is below 26.2, 1.21.11 has major 1, and snapshot cannot be parsed.
            assertFalse(VersionGuard.isSupportedMinecraft(), version);
        }
    }

    @Test
    void actionClassifierMapsEachDelegateEvent() {
        Location at = new Location(new World("world"), 0, 64, 0);
        Player anna = new Player("anna", Locale.UK, List.of(), at);
        // Every event is caused by anna, so only the event type and the damaged entity decide the
        // key.
        Cause cause = Cause.create(anna);
        assertEquals("break-block", ActionClassifier.classify(new BreakBlockEvent(null, cause, new Block(at))));
        assertEquals("place-block", ActionClassifier.classify(new PlaceBlockEvent(null, cause, new Block(at))));
        assertEquals("use-block", ActionClassifier.classify(new UseBlockEvent(null, cause, new Block(at))));
        assertEquals("place-entity", ActionClassifier.classify(new SpawnEntityEvent(null, cause, at)));
        assertEquals("break-entity", ActionClassifier.classify(new DestroyEntityEvent(null, cause, new Horse(at))));
        assertEquals("use-entity", ActionClassifier.classify(new UseEntityEvent(null, cause, new Horse(at))));
        assertEquals("damage-entity", ActionClassifier.classify(new DamageEntityEvent(null, cause, new Horse(at))));
        // The same event type with a Player target gives pvp instead of damage-entity.
        assertEquals("pvp", ActionClassifier.classify(new DamageEntityEvent(null, cause, anna)));
        assertEquals("use-item", ActionClassifier.classify(new UseItemEvent(null, cause, at.getWorld())));
    }
}
