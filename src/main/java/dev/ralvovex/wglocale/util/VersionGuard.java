package dev.ralvovex.wglocale.util;

import org.bukkit.Bukkit;

public final class VersionGuard {
    private VersionGuard() {
    }

    /**
     * True for 26.2 and every later version. A version that can not be read, such as a
     * snapshot name, counts as unsupported.
     */
    public static boolean isSupportedMinecraft() {
        try {
            String[] parts = Bukkit.getMinecraftVersion().split("\\.");
            int major = Integer.parseInt(parts[0]);
            int minor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
            return major > 26 || major == 26 && minor >= 2;
        } catch (RuntimeException ignored) {
            return false;
        }
    }
}
