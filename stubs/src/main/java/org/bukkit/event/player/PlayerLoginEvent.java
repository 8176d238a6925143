// Stand-in for the Bukkit API of a Spigot 1.14 server, written from what InstaPerms calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * A player logs in
 */
public class PlayerLoginEvent extends PlayerEvent {

	/**
	 * Bukkit's constructor also takes the hostname and address; this one takes only the player.
	 */
	public PlayerLoginEvent(Player player) {
		super(player);
	}
}
