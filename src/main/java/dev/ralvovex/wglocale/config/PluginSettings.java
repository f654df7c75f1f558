/*
 * Immutable snapshot of every setting built by ConfigManager.read, plus two enums whose parse
 * methods turn config strings into constants and fall back to a default for unknown text.
 */
package dev.ralvovex.wglocale.config;

import java.util.Locale;

public record PluginSettings(
        LanguageMode languageMode,
        String serverLanguage,
        String fallbackLanguage,
        boolean denyEnabled,
        DisplayMode denyDisplay,
        long denyCooldownMillis,
        boolean movementEnabled,
        DisplayMode movementDisplay,
        long movementCooldownMillis,
        boolean preserveCustomRegionMessages,
        boolean localizedSubcommands,
        boolean worldGuardHelpEnabled,
        boolean interceptWorldGuardHelp,
        boolean interceptRegionHelp,
        boolean debug
) {
    public enum LanguageMode {
        SERVER,
        PLAYER;

        /**
         * Case-insensitive, e.g. "Server" gives SERVER. A null value (via toUpperCase) or an
         * unknown name (via valueOf) throws a RuntimeException, which is caught and gives PLAYER.
         */
        public static LanguageMode parse(String value) {
            try {
                return LanguageMode.valueOf(value.toUpperCase(Locale.ROOT));
            } catch (RuntimeException ignored) {
                return PLAYER;
            }
        }
    }

    public enum DisplayMode {
        CHAT,
        ACTIONBAR;

        /**
         * "chat" in any case gives CHAT; null or any other text falls through the catch to
         * ACTIONBAR.
         */
        public static DisplayMode parse(String value) {
            try {
                return DisplayMode.valueOf(value.toUpperCase(Locale.ROOT));
            } catch (RuntimeException ignored) {
                return ACTIONBAR;
            }
        }
    }
}
