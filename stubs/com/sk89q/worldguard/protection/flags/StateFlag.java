// Stand-in for WorldGuard 7.0.18's StateFlag (WorldGuard is not served here).
package com.sk89q.worldguard.protection.flags;

import java.util.*;

public final class StateFlag extends Flag<StateFlag.State> {
	public enum State { ALLOW, DENY }

	StateFlag(String name, boolean def) { super(name, def ? State.ALLOW : null); }
	@Override public State unmarshal(Object o) { return State.valueOf(o.toString().toUpperCase()); }

	// A deny anywhere wins, else an allow passes; nulls count for nothing.
	public static boolean test(State... states) {
		List<State> list = Arrays.asList(states);
		return !list.contains(State.DENY) && list.contains(State.ALLOW);
	}
}
