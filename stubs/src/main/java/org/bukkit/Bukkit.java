// Stand-in for the Bukkit API of a Spigot 1.14 server, written from what InstaPerms calls.
package org.bukkit;

import org.bukkit.plugin.PluginManager;

/**
 * The running server, for all plugins
 */
public final class Bukkit {

	private static Server server;

	/**
	 * @param running the server that has started
	 */
	public static void setServer(Server running) {
		server = running;
	}

	public static Server getServer() {
		return server;
	}

	public static PluginManager getPluginManager() {
		return server.getPluginManager();
	}

	@Deprecated
	public static OfflinePlayer getOfflinePlayer(String name) {
		return server.getOfflinePlayer(name);
	}
}
