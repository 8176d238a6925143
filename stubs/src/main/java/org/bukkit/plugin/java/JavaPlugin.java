// Stand-in for the Bukkit API of a Spigot 1.14 server, written from what InstaPerms calls.
package org.bukkit.plugin.java;

import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

/**
 * A plugin's main class, named in its plugin.yml
 */
public abstract class JavaPlugin implements Plugin {

	private Logger logger;
	private Map<String, PluginCommand> commands;

	/**
	 * Hands the plugin its logger and the commands of its plugin.yml, before onEnable
	 */
	public final void init(Logger logger, Map<String, PluginCommand> commands) {
		this.logger = logger;
		this.commands = commands;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public PluginCommand getCommand(String name) {
		return commands.get(name);
	}

	@Override
	public Logger getLogger() {
		return logger;
	}
}
