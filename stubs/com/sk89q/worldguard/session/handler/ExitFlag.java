// Stand-in for WorldGuard 7.0.18's ExitFlag (WorldGuard is not served here).
package com.sk89q.worldguard.session.handler;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.protection.flags.*;
import com.sk89q.worldguard.protection.flags.StateFlag.State;
import com.sk89q.worldguard.session.*;

public final class ExitFlag extends FlagValueChangeHandler<State> {
	public static final Factory FACTORY = new Factory();
	// Taken where exit is denied, for when the player tries to leave.
	private String message;
	private boolean viaTeleport;
	private long lastMessage;

	private ExitFlag(Session session) { super(session, Flags.EXIT); }

	@Override
	protected void onInitialValue(LocalPlayer p, ApplicableRegionSet set, State value) {
		if (StateFlag.test(value)) return;
		message = set.queryValue(p, Flags.EXIT_DENY_MESSAGE);
		viaTeleport = set.testState(p, Flags.EXIT_VIA_TELEPORT);
	}

	@Override
	protected boolean onSetValue(LocalPlayer p, Location from, Location to, ApplicableRegionSet toSet,
		State currentValue, State lastValue, MoveType type) {
		if (StateFlag.test(currentValue) && !onAbsentValue(p, from, to, toSet, lastValue, type)) return false;
		onInitialValue(p, toSet, currentValue);
		return true;
	}

	// Leaving where exit is denied: exit-via-teleport, exit-override and bypass let it pass.
	@Override
	protected boolean onAbsentValue(LocalPlayer p, Location from, Location to, ApplicableRegionSet toSet,
		State lastValue, MoveType type) {
		if (StateFlag.test(lastValue) || type.isTeleport() && viaTeleport || Boolean.TRUE.equals(toSet.queryValue(p, Flags.EXIT_OVERRIDE))
			|| getSession().getManager().hasBypass(p, (World) from.getExtent())) return true;
		if (System.currentTimeMillis() - lastMessage > 1000) {
			lastMessage = System.currentTimeMillis();
			p.printRaw(message);
		}
		return false;
	}

	public static final class Factory extends Handler.Factory<ExitFlag> {
		public ExitFlag create(Session session) { return new ExitFlag(session); }
	}
}
