// Stand-in for Paper's Entity (Paper is not served here).
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.*;

public interface Entity {
	World getWorld();
	Location getLocation();
	UUID getUniqueId();
	boolean teleport(Location to);
}
