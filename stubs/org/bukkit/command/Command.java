// Stand-in for Paper's Command (Paper is not served here).
package org.bukkit.command;

import java.util.List;

public abstract class Command {
	private final String name;
	/**
	 * No setters for permission, label or aliases here, unlike Bukkit's Command.
	 */
	private final List<String> aliases;
	private String description = "", usage;

	protected Command(String name, List<String> aliases) {
		this.name = name;
		this.aliases = List.copyOf(aliases);
		this.usage = "/" + name;
	}

	public String getName() { return name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getUsage() { return usage; }
	public void setUsage(String usage) { this.usage = usage; }
	public List<String> getAliases() { return aliases; }
}
