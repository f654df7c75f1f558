// Stand-in for Paper's FixedMetadataValue (Paper is not served here).
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public final class FixedMetadataValue implements MetadataValue {
	private final Plugin owningPlugin;
	private final Object value;

	public FixedMetadataValue(Plugin owningPlugin, Object value) { this.owningPlugin = owningPlugin; this.value = value; }

	/**
	 * Non-numbers give 0, while Bukkit also parses numeric strings.
	 */
	public long asLong() { return value instanceof Number number ? number.longValue() : 0L; }
	public Plugin getOwningPlugin() { return owningPlugin; }
}
