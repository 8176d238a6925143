// Stand-in for a Spigot 1.14 server (CraftBukkit's part), written from what InstaPerms calls: not the game,
// only the host's part. It loads one plugin from its plugin.yml, hands it the console's commands and the
// players' log-ins and log-outs, and stops it.
package org.bukkit.craftbukkit.v1_14_R1;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.v1_14_R1.entity.CraftHumanEntity;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * The server, with its console
 */
public class CraftServer implements Server {

	private ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(); // The server's thread
	private BukkitScheduler scheduler = new BukkitScheduler(thread);
	private PluginManager pluginManager = new PluginManager();
	private LinkedHashMap<String, CraftHumanEntity> online = new LinkedHashMap<String, CraftHumanEntity>();
	private Path seenFile = Paths.get("players-seen.txt"); // Names that have joined, one a line
	private HashSet<String> seen = new HashSet<String>();
	private HashMap<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
	private PrintStream out;
	private JavaPlugin plugin;

	/**
	 * The console: an operator with every permission
	 */
	private CommandSender console = new CommandSender() {
		@Override
		public void sendMessage(String message) {
			print(message);
		}

		@Override
		public boolean hasPermission(String name) {
			return true;
		}
	};

	/**
	 * Starts the server with the plugin jar or classes folder args[0], then runs the lines of standard input
	 * until "stop" or their end
	 */
	public static void main(String[] args) throws Exception {
		CraftServer server = new CraftServer(System.out);
		server.load(new File(args[0]));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
			server.console(line);
		}
		server.stop();
	}

	/**
	 * @param out where the console prints
	 */
	public CraftServer(PrintStream out) throws IOException {
		this.out = out;
		if (Files.exists(seenFile)) {
			seen.addAll(Files.readAllLines(seenFile));
		}
		Bukkit.setServer(this);
	}

	/**
	 * Loads the plugin from its plugin.yml and enables it
	 * 
	 * @param path plugin's jar or classes folder
	 */
	public void load(File path) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { path.toURI().toURL() }, getClass().getClassLoader());
		Map<String, Object> yml;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			yml = new Yaml().load(in);
		}
		for (Object name : ((Map<?, ?>) yml.get("commands")).keySet()) {
			commands.put(name.toString(), new PluginCommand());
		}
		String name = yml.get("name").toString();
		Logger logger = Logger.getAnonymousLogger();
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				print("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		plugin = (JavaPlugin) loader.loadClass(yml.get("main").toString()).getDeclaredConstructor().newInstance();
		plugin.init(logger, commands);
		onServerThread(() -> {
			plugin.onEnable();
			return null;
		});
	}

	/**
	 * Runs one console line on the server's thread; an exception is printed and the server goes on
	 */
	public void console(String line) {
		String[] words = line.trim().split(" +");
		onServerThread(() -> {
			switch (words[0]) {
			case "join":
				CraftHumanEntity player = new CraftHumanEntity(this, words[1]);
				pluginManager.callEvent(new AsyncPlayerPreLoginEvent(player.getUniqueId()));
				pluginManager.callEvent(new PlayerLoginEvent(player));
				online.put(words[1], player);
				if (seen.add(words[1])) {
					Files.write(seenFile, (words[1] + "\n").getBytes(StandardCharsets.UTF_8),
							StandardOpenOption.CREATE, StandardOpenOption.APPEND);
				}
				break;
			case "quit":
				pluginManager.callEvent(new PlayerQuitEvent(online(words[1])));
				online.remove(words[1]);
				break;
			case "as":
				run(online(words[1]), Arrays.copyOfRange(words, 2, words.length));
				break;
			case "perm":
				print(String.valueOf(online(words[1]).hasPermission(words[2])));
				break;
			case "op":
				online(words[1]).setOp(true);
				break;
			default:
				run(console, words);
			}
			return null;
		});
	}

	/**
	 * Disables the plugin and stops the server's thread
	 */
	public void stop() {
		onServerThread(() -> {
			plugin.onDisable();
			return null;
		});
		thread.shutdown();
	}

	/**
	 * Prints a line on the console, without its colour codes
	 */
	public void print(String line) {
		out.println(line.replaceAll("§.", ""));
	}

	/**
	 * @return whether a player of that name has joined
	 */
	public boolean hasPlayedBefore(String name) {
		return seen.contains(name);
	}

	@Override
	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	@Override
	public Collection<CraftHumanEntity> getOnlinePlayers() {
		return online.values();
	}

	@Override
	public PluginManager getPluginManager() {
		return pluginManager;
	}

	@Override
	public OfflinePlayer getOfflinePlayer(String name) {
		return new CraftHumanEntity(this, name);
	}

	private CraftHumanEntity online(String name) {
		CraftHumanEntity player = online.get(name);
		if (player == null) {
			throw new IllegalArgumentException(name + " is not online");
		}
		return player;
	}

	private void run(CommandSender sender, String[] words) {
		PluginCommand command = commands.get(words[0]);
		if (command == null) {
			print("Unknown command: " + words[0]);
		} else {
			command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}

	private void onServerThread(Callable<?> task) {
		try {
			thread.submit(task).get();
		} catch (ExecutionException e) {
			e.getCause().printStackTrace(out);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
