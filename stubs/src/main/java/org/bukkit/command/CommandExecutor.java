// Stand-in for the Bukkit API of a Spigot 1.14 server, written from what InstaPerms calls.
package org.bukkit.command;

/**
 * Runs a plugin's command
 */
public interface CommandExecutor {

	/**
	 * @return false when the command was used wrongly
	 */
	boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
