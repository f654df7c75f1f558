// Stand-in for WorldGuard 7.0.18's AbstractBlockEvent (WorldGuard is not served here).
package com.sk89q.worldguard.bukkit.event.block;

import com.sk89q.worldguard.bukkit.cause.Cause;
import java.util.List;
import org.bukkit.block.Block;

/**
 * Holds exactly one block in an unmodifiable list here, whereas WorldGuard's block events can
 * carry several blocks and filter them.
 */
public abstract class AbstractBlockEvent extends com.sk89q.worldguard.bukkit.event.DelegateEvent {
	private final List<Block> blocks;

	AbstractBlockEvent(Cause cause, Block block) {
		super(cause);
		blocks = List.of(block);
	}

	public List<Block> getBlocks() { return blocks; }
	public org.bukkit.World getWorld() { return blocks.get(0).getWorld(); }
}
