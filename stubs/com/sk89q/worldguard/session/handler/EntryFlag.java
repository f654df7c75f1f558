// Stand-in for WorldGuard 7.0.18's EntryFlag (WorldGuard is not served here).
package com.sk89q.worldguard.session.handler;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.protection.flags.Flags;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import com.sk89q.worldguard.session.*;
import java.util.Set;

public final class EntryFlag extends Handler {
	public static final Factory FACTORY = new Factory();
	private long lastMessage;

	private EntryFlag(Session session) { super(session); }

	@Override
	public boolean onCrossBoundary(LocalPlayer p, Location from, Location to, ApplicableRegionSet toSet,
		Set<ProtectedRegion> entered, Set<ProtectedRegion> exited, MoveType type) {
		// The move type is ignored here, unlike WorldGuard's EntryFlag, which refuses only a
		// cancellable move; the MoveType stub calls every type cancellable anyway.
		if (toSet.testState(p, Flags.ENTRY) || getSession().getManager().hasBypass(p, (World) to.getExtent())) return true;
		// A message a second at most while the player keeps pushing.
		if (System.currentTimeMillis() - lastMessage > 1000) {
			lastMessage = System.currentTimeMillis();
			p.printRaw(toSet.queryValue(p, Flags.ENTRY_DENY_MESSAGE));
		}
		return false;
	}

	public static final class Factory extends Handler.Factory<EntryFlag> {
		public EntryFlag create(Session session) { return new EntryFlag(session); }
	}
}
