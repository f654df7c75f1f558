// Stand-in for WorldGuard 7.0.18's SessionManager (WorldGuard is not served here).
package com.sk89q.worldguard.session;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.util.Location;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.*;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import com.sk89q.worldguard.session.handler.*;
import java.util.*;
import org.bukkit.event.*;
import org.bukkit.event.player.*;
import org.jetbrains.annotations.Nullable;

// Also WorldGuard's move listener. Sessions take handler changes on resetAllStates, as in WorldGuard.
public final class SessionManager implements Listener {
	/**
	 * Only the entry and exit handlers are built in here, whereas WorldGuard also registers
	 * handlers for other region flags such as greeting and farewell.
	 */
	private final List<Handler.Factory<?>> factories = new ArrayList<>(List.of(EntryFlag.FACTORY, ExitFlag.FACTORY));
	private final Map<UUID, Session> sessions = new HashMap<>();

	public boolean registerHandler(Handler.Factory<? extends Handler> factory, @Nullable Handler.Factory<? extends Handler> after) {
		if (factories.contains(factory) || after != null && !factories.contains(after)) return false;
		factories.add(after == null ? factories.size() : factories.indexOf(after) + 1, factory);
		return true;
	}

	public boolean unregisterHandler(Handler.Factory<? extends Handler> factory) { return factories.remove(factory); }
	public void resetAllStates() { sessions.values().forEach(this::reset); }
	public boolean hasBypass(LocalPlayer p, World world) { return p.hasPermission("worldguard.region.bypass." + world.getName()); }
	public Session get(LocalPlayer p) { return sessions.computeIfAbsent(p.getUniqueId(), id -> reset(new Session(this, p))); }

	private Session reset(Session s) {
		Location at = s.player.getLocation();
		ApplicableRegionSet set = regionsAt(at);
		s.last = set.getRegions();
		s.handlers.clear();
		for (Handler.Factory<?> factory : factories) s.handlers.add(factory.create(s));
		s.handlers.forEach(h -> h.initialize(s.player, at, set));
		return s;
	}

	private static ApplicableRegionSet regionsAt(Location at) {
		return WorldGuard.getInstance().getPlatform().getRegionContainer().createQuery().getApplicableRegions(at);
	}

	// Teleports too; the first handler that says no cancels the move.
	@EventHandler(ignoreCancelled = true)
	private void onMove(PlayerMoveEvent event) {
		Session s = get(new LocalPlayer(event.getPlayer()));
		Location from = BukkitAdapter.adapt(event.getFrom()), to = BukkitAdapter.adapt(event.getTo());
		ApplicableRegionSet set = regionsAt(to);
		Set<ProtectedRegion> entered = set.getRegions(), exited = new HashSet<>(s.last);
		entered.removeAll(s.last);
		exited.removeAll(set.getRegions());
		MoveType type = event instanceof PlayerTeleportEvent ? MoveType.TELEPORT : MoveType.MOVE;
		for (Handler h : s.handlers) if (!h.onCrossBoundary(s.player, from, to, set, entered, exited, type)) {
			event.setCancelled(true);
			return;
		}
		s.last = set.getRegions();
	}

	@EventHandler
	private void onQuit(PlayerQuitEvent event) { sessions.remove(event.getPlayer().getUniqueId()); }
}
