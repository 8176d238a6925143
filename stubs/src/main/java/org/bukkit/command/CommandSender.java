// Stand-in for the Bukkit API of a Spigot 1.14 server, written from what InstaPerms calls.
package org.bukkit.command;

/**
 * The console or a player, running a command
 */
public interface CommandSender {

	void sendMessage(String message);

	boolean hasPermission(String name);
}
