// Stand-in for the Bukkit API of a Spigot 1.14 server, written from what InstaPerms calls.
package org.bukkit.event;

/**
 * When a handler is called, beside the others of its event
 */
public enum EventPriority {
	NORMAL, HIGHEST
}
