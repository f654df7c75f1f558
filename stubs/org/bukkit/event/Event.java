// Stand-in for Paper's Event (Paper is not served here).
package org.bukkit.event;

public abstract class Event {
}
