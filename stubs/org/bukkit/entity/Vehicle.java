// Stand-in for Paper's Vehicle (Paper is not served here).
package org.bukkit.entity;

public interface Vehicle extends Entity {
}
