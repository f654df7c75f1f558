// Stand-in for Paper's Tameable (Paper is not served here).
package org.bukkit.entity;

public interface Tameable extends Entity {
}
