// Stand-in for Paper's PlayerQuitEvent (Paper is not served here).
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public final class PlayerQuitEvent extends Event {
	private final Player player;

	public PlayerQuitEvent(Player player) { this.player = player; }
	public Player getPlayer() { return player; }
}
