// Stand-in for the Bukkit API of a Spigot 1.14 server, written from what InstaPerms calls.
package org.bukkit.plugin;

import java.util.logging.Logger;

/**
 * A plugin that the server runs
 */
public interface Plugin {

	Logger getLogger();
}
