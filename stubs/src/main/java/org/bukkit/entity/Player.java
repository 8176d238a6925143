// Stand-in for the Bukkit API of a Spigot 1.14 server, written from what InstaPerms calls.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.permissions.ServerOperator;
import org.bukkit.plugin.Plugin;

/**
 * An online player
 */
public interface Player extends OfflinePlayer, CommandSender, ServerOperator {

	/**
	 * @param plugin plugin that sets the attachment's permissions
	 * @return a new attachment, whose permissions the player has from then on
	 */
	PermissionAttachment addAttachment(Plugin plugin);

	void removeAttachment(PermissionAttachment attachment);
}
