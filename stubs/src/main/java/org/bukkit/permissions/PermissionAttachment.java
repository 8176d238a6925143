// Stand-in for the Bukkit API of a Spigot 1.14 server, written from what InstaPerms calls.
package org.bukkit.permissions;

import java.util.HashMap;

/**
 * Permissions that a plugin sets on a player
 */
public class PermissionAttachment {

	final HashMap<String, Boolean> permissions = new HashMap<String, Boolean>(); // Values set, by lower-case name

	/**
	 * Bukkit's version also makes the player recalculate; here each query reads the map directly.
	 */
	public void setPermission(String name, boolean value) {
		permissions.put(name.toLowerCase(), value);
	}

	public void unsetPermission(String name) {
		permissions.remove(name.toLowerCase());
	}
}
