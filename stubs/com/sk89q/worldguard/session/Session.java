// Stand-in for WorldGuard 7.0.18's Session (WorldGuard is not served here).
package com.sk89q.worldguard.session;

import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import com.sk89q.worldguard.session.handler.Handler;
import java.util.*;

// A player's handlers and the regions where the last move went ahead; the SessionManager drives it.
public final class Session {
	private final SessionManager manager;
	final LocalPlayer player;
	final List<Handler> handlers = new ArrayList<>();
	Set<ProtectedRegion> last;

	Session(SessionManager manager, LocalPlayer player) {
		this.manager = manager;
		this.player = player;
	}

	public SessionManager getManager() { return manager; }
}
