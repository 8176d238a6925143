// Stand-in for the Bukkit API of a Spigot 1.14 server, written from what InstaPerms calls.
package org.bukkit.event;

/**
 * Holds a plugin's event handlers
 */
public interface Listener {
}
