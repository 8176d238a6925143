// Stand-in for the Bukkit API of a Spigot 1.14 server, written from what InstaPerms calls.
package org.bukkit.event;

/**
 * What the server tells the listeners
 */
public abstract class Event {
}
