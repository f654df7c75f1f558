// Stand-in for WorldGuard 7.0.18's FlagValueChangeHandler (WorldGuard is not served here).
package com.sk89q.worldguard.session.handler;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import com.sk89q.worldguard.session.*;
import java.util.Set;

public abstract class FlagValueChangeHandler<T> extends Handler {
	private final Flag<T> flag;
	private T last;

	protected FlagValueChangeHandler(Session session, Flag<T> flag) {
		super(session);
		this.flag = flag;
	}

	@Override
	public final void initialize(LocalPlayer p, Location current, ApplicableRegionSet set) {
		onInitialValue(p, set, last = set.queryValue(p, flag));
	}

	// The new value is kept only when the move goes ahead.
	@Override
	public final boolean onCrossBoundary(LocalPlayer p, Location from, Location to, ApplicableRegionSet toSet,
		Set<ProtectedRegion> entered, Set<ProtectedRegion> exited, MoveType type) {
		T value = toSet.queryValue(p, flag);
		boolean ok = value != null ? value.equals(last) || onSetValue(p, from, to, toSet, value, last, type)
			: last == null || onAbsentValue(p, from, to, toSet, last, type);
		if (ok) last = value;
		return ok;
	}

	protected abstract void onInitialValue(LocalPlayer p, ApplicableRegionSet set, T value);

	protected abstract boolean onSetValue(LocalPlayer p, Location from, Location to, ApplicableRegionSet toSet,
		T currentValue, T lastValue, MoveType type);

	protected abstract boolean onAbsentValue(LocalPlayer p, Location from, Location to, ApplicableRegionSet toSet,
		T lastValue, MoveType type);
}
