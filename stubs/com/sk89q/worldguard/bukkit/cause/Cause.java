// Stand-in for WorldGuard 7.0.18's Cause (WorldGuard is not served here).
package com.sk89q.worldguard.bukkit.cause;

import java.util.*;
import org.bukkit.entity.Player;

public record Cause(List<Object> causes) {
	public static Cause create(Object... causes) { return new Cause(Arrays.asList(causes)); }
	public Player getFirstPlayer() { return (Player) causes.stream().filter(Player.class::isInstance).findFirst().orElse(null); }
}
