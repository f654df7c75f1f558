// Stand-in for Paper's MetadataValue (Paper is not served here).
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface MetadataValue {
	long asLong();
	Plugin getOwningPlugin();
}
