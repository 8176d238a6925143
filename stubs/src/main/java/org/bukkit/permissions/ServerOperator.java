// Stand-in for the Bukkit API of a Spigot 1.14 server, written from what InstaPerms calls.
package org.bukkit.permissions;

/**
 * What may be a server operator
 */
public interface ServerOperator {

	boolean isOp();
}
