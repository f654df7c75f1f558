// Stand-in for WorldGuard 7.0.18's MoveType (WorldGuard is not served here).
package com.sk89q.worldguard.session;

public enum MoveType {
	MOVE, TELEPORT;

	public boolean isCancellable() { return true; }
	public boolean isTeleport() { return this == TELEPORT; }
}
