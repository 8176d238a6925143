// Stand-in for the Bukkit API of a Spigot 1.14 server, written from what InstaPerms calls.
package org.bukkit;

import java.util.UUID;

/**
 * A player, online or not
 */
public interface OfflinePlayer {

	/**
	 * @return true once the player has joined this server
	 */
	boolean hasPlayedBefore();

	UUID getUniqueId();
}
