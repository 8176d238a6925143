// Stand-in for the Bukkit API of a Spigot 1.14 server, written from what InstaPerms calls.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The server that plugins ask for its players, plugin manager and scheduler
 */
public interface Server {

	BukkitScheduler getScheduler();

	/**
	 * @return the players who joined and have not quit
	 */
	Collection<? extends Player> getOnlinePlayers();

	PluginManager getPluginManager();

	/**
	 * @param name player's name
	 * @return the player of that name, with its offline-mode UUID
	 */
	OfflinePlayer getOfflinePlayer(String name);
}
