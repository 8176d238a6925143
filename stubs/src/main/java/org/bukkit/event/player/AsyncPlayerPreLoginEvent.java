// Stand-in for the Bukkit API of a Spigot 1.14 server, written from what InstaPerms calls.
package org.bukkit.event.player;

import java.util.UUID;

import org.bukkit.event.Event;

/**
 * A player is about to log in
 */
public class AsyncPlayerPreLoginEvent extends Event {

	private UUID uuid;

	/**
	 * Bukkit's constructor also takes the name and address; this one takes only the UUID.
	 */
	public AsyncPlayerPreLoginEvent(UUID uuid) {
		this.uuid = uuid;
	}

	public UUID getUniqueId() {
		return uuid;
	}
}
