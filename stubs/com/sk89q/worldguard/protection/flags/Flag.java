// Stand-in for WorldGuard 7.0.18's Flag (WorldGuard is not served here).
package com.sk89q.worldguard.protection.flags;

public abstract class Flag<T> {
	private final String name;
	private final T def;

	Flag(String name, T def) {
		this.name = name;
		this.def = def;
	}

	public String getName() { return name; }
	public T getDefault() { return def; }
	@SuppressWarnings("unchecked")
	public T unmarshal(Object o) { return (T) o; }
}
