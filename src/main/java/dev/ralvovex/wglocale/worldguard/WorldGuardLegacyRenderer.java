/*
 * Sends WorldGuard-style messages to a player: WorldGuard's matcher first expands its macros for
 * that player, then each backtick color token is swapped for an ampersand code, and Adventure's
 * legacy ampersand serializer turns the result into a component sent through Bukkit.
 */
package dev.ralvovex.wglocale.worldguard;

import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.WorldGuard;

import java.util.LinkedHashMap;
import java.util.Map;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class WorldGuardLegacyRenderer {
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacyAmpersand();
    private static final Map<String, String> COLOR_MACROS = createColorMacros();

    private WorldGuardLegacyRenderer() {
    }

    public static void send(LocalPlayer player, String message) {
        // Null or whitespace-only messages send nothing.
        if (message == null || message.isBlank()) {
            return;
        }

        Player bukkitPlayer = Bukkit.getPlayer(player.getUniqueId());
        // Returns silently when no online Bukkit player has this UUID.
        if (bukkitPlayer == null) {
            return;
        }

        String expanded = WorldGuard.getInstance().getPlatform().getMatcher().replaceMacros(player, message);
        // Replacement order doesn't matter, because no value contains a backtick, so one swap can
        // never form a new token; for example "`Rhi" becomes "&4hi".
        for (Map.Entry<String, String> colorMacro : COLOR_MACROS.entrySet()) {
            expanded = expanded.replace(colorMacro.getKey(), colorMacro.getValue());
        }

        bukkitPlayer.sendMessage(LEGACY.deserialize(expanded));
    }

    // Maps WorldGuard's backtick color codes to legacy ampersand codes.
    private static Map<String, String> createColorMacros() {
        Map<String, String> macros = new LinkedHashMap<>();
        macros.put("`r", "&c");
        macros.put("`R", "&4");
        macros.put("`y", "&e");
        macros.put("`Y", "&6");
        macros.put("`g", "&a");
        macros.put("`G", "&2");
        macros.put("`c", "&b");
        macros.put("`C", "&3");
        macros.put("`b", "&9");
        macros.put("`B", "&1");
        macros.put("`p", "&d");
        macros.put("`P", "&5");
        macros.put("`0", "&0");
        macros.put("`1", "&8");
        macros.put("`2", "&7");
        macros.put("`w", "&f");
        macros.put("`k", "&k");
        macros.put("`l", "&l");
        macros.put("`m", "&m");
        macros.put("`n", "&n");
        macros.put("`o", "&o");
        macros.put("`x", "&r");
        // Returns an unmodifiable copy whose iteration order is unspecified, not the insertion
        // order above.
        return Map.copyOf(macros);
    }
}
