// Stand-in for Paper's Metadatable (Paper is not served here).
package org.bukkit.metadata;

import java.util.List;
import org.bukkit.plugin.Plugin;

public interface Metadatable {
	void setMetadata(String key, MetadataValue value);
	List<MetadataValue> getMetadata(String key);
	void removeMetadata(String key, Plugin owningPlugin);
}
