// Stand-in for Paper's PlayerCommandPreprocessEvent (Paper is not served here).
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.*;

public final class PlayerCommandPreprocessEvent extends Event implements Cancellable {
	private final Player player;
	/**
	 * Final, with no setMessage as Bukkit offers for rewriting the command.
	 */
	private final String message;
	private boolean cancelled;

	public PlayerCommandPreprocessEvent(Player player, String message) { this.player = player; this.message = message; }

	public Player getPlayer() { return player; }
	public String getMessage() { return message; }
	public boolean isCancelled() { return cancelled; }
	public void setCancelled(boolean cancel) { cancelled = cancel; }
}
