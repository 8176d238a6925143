// Stand-in for the Bukkit API of a Spigot 1.14 server, written from what InstaPerms calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * A player leaves
 */
public class PlayerQuitEvent extends PlayerEvent {

	/**
	 * Bukkit's constructor also takes the quit message; this one takes only the player.
	 */
	public PlayerQuitEvent(Player player) {
		super(player);
	}
}
