// Stand-in for Paper's Cancellable (Paper is not served here).
package org.bukkit.event;

public interface Cancellable {
	boolean isCancelled();
	void setCancelled(boolean cancel);
}
