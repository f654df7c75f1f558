// Stand-in for Paper's ServerCommandEvent (Paper is not served here).
package org.bukkit.event.server;

import org.bukkit.command.CommandSender;
import org.bukkit.event.*;

public final class ServerCommandEvent extends Event implements Cancellable {
	private final CommandSender sender;
	/**
	 * Final; Bukkit adds setCommand to rewrite it.
	 */
	private final String command;
	private boolean cancelled;

	public ServerCommandEvent(CommandSender sender, String command) { this.sender = sender; this.command = command; }

	public CommandSender getSender() { return sender; }
	public String getCommand() { return command; }
	public boolean isCancelled() { return cancelled; }
	public void setCancelled(boolean cancel) { cancelled = cancel; }
}
