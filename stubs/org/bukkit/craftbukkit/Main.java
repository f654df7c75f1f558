// Stand-in for Paper's launcher (Paper is not served here): boots the stand-in server with the
// WorldGuard stand-in and the plugin that plugin.yml on the classpath names, then reads console lines.
package org.bukkit.craftbukkit;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.bukkit.cause.Cause;
import com.sk89q.worldguard.bukkit.event.DelegateEvent;
import com.sk89q.worldguard.bukkit.event.block.BreakBlockEvent;
import com.sk89q.worldguard.bukkit.event.block.PlaceBlockEvent;
import com.sk89q.worldguard.bukkit.event.block.UseBlockEvent;
import com.sk89q.worldguard.bukkit.event.entity.DamageEntityEvent;
import com.sk89q.worldguard.bukkit.event.entity.DestroyEntityEvent;
import com.sk89q.worldguard.bukkit.event.entity.SpawnEntityEvent;
import com.sk89q.worldguard.bukkit.event.entity.UseEntityEvent;
import com.sk89q.worldguard.bukkit.event.inventory.UseItemEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.entity.Boat;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Player;

public final class Main {
	private Main() {
	}

	public static void main(String[] args) throws IOException {
		String folder = "server";
		String minecraft = "26.2";
		String worldGuard = "7.0.18";
		for (int i = 0; i + 1 < args.length; i += 2) {
			switch (args[i]) {
				case "--folder" -> folder = args[i + 1];
				case "--minecraft" -> minecraft = args[i + 1];
				case "--worldguard" -> worldGuard = args[i + 1];
				default -> throw new IllegalArgumentException("Unknown option " + args[i]);
			}
		}
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
		Server server = boot(new File(folder), minecraft, worldGuard);
		server.setOutput(System.out::println);
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = input.readLine(); line != null && !line.trim().equals("stop"); line = input.readLine()) {
			if (!line.isBlank()) {
				run(server, line.stripLeading());
			}
		}
		server.stop();
	}

	/**
	 * WorldGuard "none" starts the server without it.
	 */
	public static Server boot(File folder, String minecraft, String worldGuard) {
		Server server = new Server(folder, minecraft);
		if (!worldGuard.equals("none")) {
			server.enablePlugin(new WorldGuardPlugin(), WorldGuardPlugin.meta(worldGuard));
		}
		server.loadPlugin();
		return server;
	}

	public static void run(Server server, String line) {
		String[] words = line.split(" +");
		// Words such as join, move or act drive simulated players; Paper's console has no such
		// commands, and every other line goes to consoleCommand.
		if (words[0].equals("join") && words.length >= 3) {
			server.join(words[1], Locale.forLanguageTag(words[2]), Arrays.asList(words).subList(3, words.length));
			return;
		}
		if (!words[0].matches("chat|tab|move|teleport|act|mount|dismount|quit")) {
			server.consoleCommand(line);
			return;
		}
		Player player = words.length > 1 ? server.getPlayerExact(words[1]) : null;
		if (player == null) {
			System.out.println("No such player: " + line);
			return;
		}
		String[] parts = line.split(" +", 3);
		String rest = parts.length > 2 ? parts[2] : "";
		switch (words[0]) {
			case "chat" -> server.chat(player, rest);
			case "tab" -> System.out.println("[" + player.getName() + " tab] " + String.join(", ", server.tabComplete(player, rest.replaceFirst("^/", ""))));
			// Jumps straight to the target with a single move event, however far, unlike a real
			// client's stepwise moves.
			case "move" -> server.move(player, at(player, words, 2));
			case "teleport" -> player.teleport(at(player, words, 2));
			case "act" -> server.getPluginManager().callEvent(action(server, player, words));
			case "mount" -> server.mount(player, rest.equals("boat") ? new Boat(player.getLocation()) : new Horse(player.getLocation()));
			case "dismount" -> server.dismount(player);
			default -> server.quit(player);
		}
	}

	private static DelegateEvent action(Server server, Player player, String[] words) {
		Location at = at(player, words, 3);
		Cause cause = Cause.create(player);
		Entity target = words.length > 6 ? server.getPlayerExact(words[6]) : new Horse(at);
		return switch (words[2]) {
			case "break" -> new BreakBlockEvent(null, cause, new Block(at));
			case "place" -> new PlaceBlockEvent(null, cause, new Block(at));
			case "use" -> new UseBlockEvent(null, cause, new Block(at));
			case "spawn" -> new SpawnEntityEvent(null, cause, at);
			case "destroy" -> new DestroyEntityEvent(null, cause, target);
			case "interact" -> new UseEntityEvent(null, cause, target);
			case "damage" -> new DamageEntityEvent(null, cause, target);
			default -> new UseItemEvent(null, cause, at.getWorld());
		};
	}

	private static Location at(Player player, String[] words, int first) {
		return new Location(player.getWorld(), Double.parseDouble(words[first]),
			Double.parseDouble(words[first + 1]), Double.parseDouble(words[first + 2]));
	}
}
