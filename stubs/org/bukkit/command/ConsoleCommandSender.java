// Stand-in for Paper's ConsoleCommandSender (Paper is not served here).
package org.bukkit.command;

import java.util.*;

public final class ConsoleCommandSender implements CommandSender {
	private final List<String> received = new ArrayList<>();

	public String getName() { return "CONSOLE"; }
	public boolean hasPermission(String permission) { return true; }
	public List<String> received() { return received; }
}
