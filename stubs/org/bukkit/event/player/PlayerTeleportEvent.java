// Stand-in for Paper's PlayerTeleportEvent (Paper is not served here).
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public final class PlayerTeleportEvent extends PlayerMoveEvent {
	public PlayerTeleportEvent(Player player, Location from, Location to) { super(player, from, to); }
}
