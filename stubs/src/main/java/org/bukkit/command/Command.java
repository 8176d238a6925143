// Stand-in for the Bukkit API of a Spigot 1.14 server, written from what InstaPerms calls.
package org.bukkit.command;

/**
 * A command that a sender may run
 */
public abstract class Command {
}
