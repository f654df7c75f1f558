/*
 * Replaces WorldGuard's built-in entry and exit session handlers with the translated ones and
 * restores them on uninstall. The constructor must run first, because it passes the plugin,
 * locales and renderer to the static configure methods that the handlers read. install either
 * swaps both handlers or rolls back to WorldGuard's and returns false. The installed flag limits
 * uninstall to undoing a successful install.
 */
package dev.ralvovex.wglocale.worldguard;

import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.session.SessionManager;
import com.sk89q.worldguard.session.handler.EntryFlag;
import com.sk89q.worldguard.session.handler.ExitFlag;

import dev.ralvovex.wglocale.WGLocalePlugin;
import dev.ralvovex.wglocale.lang.LocaleManager;
import dev.ralvovex.wglocale.text.TextRenderer;

public final class MovementHandlerBridge {
	private final WGLocalePlugin plugin;
	private boolean installed;

	public MovementHandlerBridge(WGLocalePlugin plugin, LocaleManager locales, TextRenderer text) {
		this.plugin = plugin;
		// Handlers are built later by their factories with only a session, so their dependencies
		// are set here in static fields before any handler exists.
		TranslatedEntryHandler.configure(plugin, locales, text);
		TranslatedExitHandler.configure(plugin, locales, text);
	}

	public boolean install() {
		SessionManager sessionManager = WorldGuard.getInstance().getPlatform().getSessionManager();
		// Each boolean reports whether that original handler was registered and is now removed.
		boolean removedEntry = sessionManager.unregisterHandler(EntryFlag.FACTORY);
		boolean removedExit = sessionManager.unregisterHandler(ExitFlag.FACTORY);
		if (!removedEntry || !removedExit) {
			// Only the handlers actually removed are put back, so a handler that was never present
			// is not added.
			restoreWorldGuardHandlers(sessionManager, removedEntry, removedExit);
			plugin.getLogger().warning(
				"Could not replace WorldGuard entry/exit handlers. Movement messages will use WorldGuard defaults."
			);
			return false;
		}

		boolean entryRegistered = sessionManager.registerHandler(TranslatedEntryHandler.FACTORY, null);
		// Exit is registered after the entry handler, as ExitFlag follows EntryFlag;
		// short-circuiting skips it when entry registration failed.
		boolean exitRegistered = entryRegistered
			&& sessionManager.registerHandler(TranslatedExitHandler.FACTORY, TranslatedEntryHandler.FACTORY);
		if (!entryRegistered || !exitRegistered) {
			// Rollback removes both translated factories regardless of which one registered, then
			// restores WorldGuard's pair in its usual order.
			sessionManager.unregisterHandler(TranslatedEntryHandler.FACTORY);
			sessionManager.unregisterHandler(TranslatedExitHandler.FACTORY);
			sessionManager.registerHandler(EntryFlag.FACTORY, null);
			sessionManager.registerHandler(ExitFlag.FACTORY, EntryFlag.FACTORY);
			sessionManager.resetAllStates();
			plugin.getLogger().warning(
				"Could not register translated movement handlers. WorldGuard handlers were restored."
			);
			return false;
		}

		this.installed = true;
		// Resetting all sessions makes online players pick up the new handler set instead of
		// keeping handlers made by the old factories.
		sessionManager.resetAllStates();
		return true;
	}

	public void uninstall() {
		// Without a successful install WorldGuard's handlers were never replaced, so there is
		// nothing to undo.
		if (!installed) {
			return;
		}
		SessionManager sessionManager = WorldGuard.getInstance().getPlatform().getSessionManager();
		sessionManager.unregisterHandler(TranslatedEntryHandler.FACTORY);
		sessionManager.unregisterHandler(TranslatedExitHandler.FACTORY);
		sessionManager.registerHandler(EntryFlag.FACTORY, null);
		sessionManager.registerHandler(ExitFlag.FACTORY, EntryFlag.FACTORY);
		sessionManager.resetAllStates();
		this.installed = false;
	}

	public boolean installed() {
		return installed;
	}

	private void restoreWorldGuardHandlers(SessionManager manager, boolean removedEntry, boolean removedExit) {
		if (removedEntry) {
			manager.registerHandler(EntryFlag.FACTORY, null);
		}
		if (removedExit) {
			manager.registerHandler(ExitFlag.FACTORY, EntryFlag.FACTORY);
		}
	}
}
