// Stand-in for the Bukkit API of a Spigot 1.14 server, written from what InstaPerms calls.
package org.bukkit.scheduler;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.Plugin;

/**
 * Runs plugins' tasks on the server's thread, 50 ms a tick
 */
public class BukkitScheduler {

	private ScheduledExecutorService thread;
	private int lastId = 0;

	public BukkitScheduler(ScheduledExecutorService thread) {
		this.thread = thread;
	}

	/**
	 * Runs the task after delay ticks, then every period ticks until the server stops
	 * 
	 * @return the task's id
	 */
	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		thread.scheduleAtFixedRate(task, delay * 50, period * 50, TimeUnit.MILLISECONDS);
		return ++lastId;
	}
}
