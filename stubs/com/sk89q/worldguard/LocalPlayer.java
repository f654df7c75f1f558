// Stand-in for WorldGuard 7.0.18's LocalPlayer (WorldGuard is not served here).
package com.sk89q.worldguard;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.util.Location;
import com.sk89q.worldedit.world.World;
import java.util.UUID;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.entity.Player;

public record LocalPlayer(Player player) {
	public UUID getUniqueId() { return player.getUniqueId(); }
	public String getName() { return player.getName(); }
	public World getWorld() { return BukkitAdapter.adapt(player.getWorld()); }
	public Location getLocation() { return BukkitAdapter.adapt(player.getLocation()); }
	public boolean hasPermission(String permission) { return player.hasPermission(permission); }

	// As WorldGuard prints its texts: macros filled, legacy '&' codes; nothing for null or "".
	public void printRaw(String text) {
		if (text != null && !text.isEmpty()) player.sendMessage(LegacyComponentSerializer.legacyAmpersand()
			.deserialize(WorldGuard.getInstance().getPlatform().getMatcher().replaceMacros(this, text)));
	}
}
