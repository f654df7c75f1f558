// Stand-in for Paper's PlayerMoveEvent (Paper is not served here).
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.*;

public class PlayerMoveEvent extends Event implements Cancellable {
	private final Player player;
	/**
	 * Final, unlike Bukkit, whose setFrom and setTo let handlers change these.
	 */
	private final Location from, to;
	private boolean cancelled;

	public PlayerMoveEvent(Player player, Location from, Location to) { this.player = player; this.from = from; this.to = to; }

	public Player getPlayer() { return player; }
	public Location getFrom() { return from; }
	public Location getTo() { return to; }
	public boolean isCancelled() { return cancelled; }
	public void setCancelled(boolean cancel) { cancelled = cancel; }
}
