package dev.ralvovex.wglocale;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.Main;

/**
 * The stand-in server with WorldGuard's stand-in and the plugin, booted and driven as the console
 * program does, in a folder of the test's own.
 */
final class TestServer implements AutoCloseable {
    static final String REGIONS = """
            regions:
              spawn: {min: [-10, 0, -10], max: [10, 255, 10], priority: 10, members: [anna]}
              garden: {min: [0, 0, 0], max: [5, 255, 5]}
              castle: {min: [20, 0, 0], max: [30, 255, 10], flags: {entry: deny}}
              jail: {min: [40, 0, 0], max: [50, 255, 10], flags: {exit: deny, exit-via-teleport: allow}}
              cell: {min: [60, 0, 0], max: [70, 255, 10], flags: {exit: deny, exit-deny-message: "&cStay, %name%"}}
              yard: {min: [71, 0, 0], max: [80, 255, 10], flags: {exit-override: true}}
              shop: {min: [90, 0, 0], max: [99, 255, 10], flags: {deny-message: "&cShop rules"}}
            """;
    private static final Logger LOG = Logger.getLogger("WGLocale");

    final Path folder;
    final Server server;
    final List<String> log = new ArrayList<>();

    /**
     * A config of null keeps the bundled one; WorldGuard "none" leaves it out.
     */
    TestServer(Path folder, String minecraft, String worldGuard, String config) throws IOException {
        this.folder = folder;
        write("plugins/WorldGuard/worlds/world/regions.yml", REGIONS);
        if (config != null) {
            write("plugins/WGLocale/config.yml", config);
        }
        // Kept here instead of printed.
        LOG.setFilter(record -> !this.log.add(record.getMessage()));
        this.server = Main.boot(folder.toFile(), minecraft, worldGuard);
    }

    TestServer(Path folder) throws IOException {
        this(folder, "26.2", "7.0.18", null);
    }

    /**
     * Runs one line of the console program and returns what the player, or CONSOLE, received
     * meanwhile, a message a line.
     */
    String run(String who, String line) {
        CommandSender sender = who.equals("CONSOLE") ? server.getConsoleSender() : server.getPlayerExact(who);
        int before = sender.received().size();
        Main.run(server, line);
        return String.join("\n", sender.received().subList(before, sender.received().size()));
    }

    WGLocalePlugin plugin() {
        return (WGLocalePlugin) server.getPluginManager().getPlugin("WGLocale");
    }

    String read(String path) throws IOException {
        return Files.readString(folder.resolve(path));
    }

    void write(String path, String text) throws IOException {
        Files.createDirectories(folder.resolve(path).getParent());
        Files.writeString(folder.resolve(path), text);
    }

    boolean logged(String text) {
        return log.stream().anyMatch(line -> line.contains(text));
    }

    @Override
    public void close() {
        this.server.stop();
    }
}
