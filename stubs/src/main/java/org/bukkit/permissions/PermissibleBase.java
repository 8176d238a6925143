// Stand-in for the Bukkit API of a Spigot 1.14 server, written from what InstaPerms calls.
package org.bukkit.permissions;

import java.util.ArrayList;

import org.bukkit.plugin.Plugin;

/**
 * Answers a player's permission questions from its attachments
 */
public class PermissibleBase {

	private ServerOperator opable;
	private ArrayList<PermissionAttachment> attachments = new ArrayList<PermissionAttachment>();

	public PermissibleBase(ServerOperator opable) {
		this.opable = opable;
	}

	/**
	 * @param inName permission, any case
	 * @return the value that the newest attachment setting it gives, else whether the operator is op
	 */
	public boolean hasPermission(String inName) {
		// Bukkit would use a registered permission's own default here; this stub falls back to op
		// for every name, as Bukkit does only for unregistered ones.
		Boolean value = valueSet(inName);
		return value != null ? value : opable.isOp();
	}

	/**
	 * @param inName permission, any case
	 * @return whether an attachment sets it, to true or to false
	 */
	public boolean isPermissionSet(String inName) {
		return valueSet(inName) != null;
	}

	/**
	 * @return the value that the newest attachment setting the permission gives, else null
	 */
	private Boolean valueSet(String inName) {
		String name = inName.toLowerCase();
		for (int i = attachments.size() - 1; i >= 0; i--) {
			Boolean value = attachments.get(i).permissions.get(name);
			if (value != null) {
				return value;
			}
		}
		return null;
	}

	/**
	 * Bukkit throws on a null or disabled plugin; this stub ignores the plugin.
	 */
	public PermissionAttachment addAttachment(Plugin plugin) {
		PermissionAttachment attachment = new PermissionAttachment();
		attachments.add(attachment);
		return attachment;
	}

	public void removeAttachment(PermissionAttachment attachment) {
		// Bukkit throws for an attachment it does not hold; here nothing happens.
		attachments.remove(attachment);
	}
}
