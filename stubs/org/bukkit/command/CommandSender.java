// Stand-in for Paper's CommandSender (Paper is not served here).
package org.bukkit.command;

import java.util.List;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.jetbrains.annotations.NotNull;

public interface CommandSender extends Audience {
	String getName();
	boolean hasPermission(String permission);
	// Stand-in only: every message received, as plain text lines "chat: ..." or "actionbar: ...".
	List<String> received();

	default void sendMessage(@NotNull Component message) { Bukkit.getServer().deliver(this, "chat", message); }
	default void sendActionBar(@NotNull Component message) { Bukkit.getServer().deliver(this, "actionbar", message); }
}
