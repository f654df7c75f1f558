// Stand-in for WorldGuard 7.0.18's DelegateEvent (WorldGuard is not served here).
package com.sk89q.worldguard.bukkit.event;

import com.sk89q.worldguard.bukkit.cause.Cause;
import com.sk89q.worldguard.protection.flags.*;
import java.util.*;
import org.bukkit.event.*;

public abstract class DelegateEvent extends Event implements Cancellable {
	private final Cause cause;
	// Using a block, entity or item needs INTERACT, the rest BUILD.
	private final List<StateFlag> flags = new ArrayList<>(List.of(getClass().getSimpleName().startsWith("Use") ? Flags.INTERACT : Flags.BUILD));
	private boolean cancelled, silent;

	protected DelegateEvent(Cause cause) { this.cause = cause; }
	public Cause getCause() { return cause; }
	public List<StateFlag> getRelevantFlags() { return flags; }
	public boolean isSilent() { return silent; }
	public void setSilent(boolean silent) { this.silent = silent; }
	public boolean isCancelled() { return cancelled; }
	public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
