// Stand-in for WorldGuard 7.0.18's Handler (WorldGuard is not served here).
package com.sk89q.worldguard.session.handler;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import com.sk89q.worldguard.session.*;
import java.util.Set;

/**
 * In this stub, Handler offers only the initialize and onCrossBoundary hooks, so a subclass here
 * cannot override the others WorldGuard's Handler has, such as tick.
 */
public abstract class Handler {
	private final Session session;

	protected Handler(Session session) { this.session = session; }
	public Session getSession() { return session; }
	public void initialize(LocalPlayer p, Location current, ApplicableRegionSet set) {}

	public boolean onCrossBoundary(LocalPlayer p, Location from, Location to, ApplicableRegionSet toSet,
		Set<ProtectedRegion> entered, Set<ProtectedRegion> exited, MoveType type) {
		return true;
	}

	public static abstract class Factory<T extends Handler> {
		public abstract T create(Session session);
	}
}
