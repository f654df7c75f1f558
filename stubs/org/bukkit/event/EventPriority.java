// Stand-in for Paper's EventPriority (Paper is not served here).
package org.bukkit.event;

public enum EventPriority {
	LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
