/*
 * Listens to player connection events: it loads a user at pre-login, installs a custom permissible
 * on the player at login, and unloads the user on quit.
 */
package perms.roboalex2.listeners;

import java.lang.reflect.Field;

import org.bukkit.craftbukkit.v1_14_R1.entity.CraftHumanEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import perms.roboalex2.main.CostumPermissable;
import perms.roboalex2.users.User;
import perms.roboalex2.users.UserManager;

public class OnJoin implements Listener {

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPreLogin(AsyncPlayerPreLoginEvent event) {
		// Runs on the asynchronous pre-login thread. onLogin loads the same UUID again and uses
		// the returned user.
		UserManager.loadUser(event.getUniqueId().toString());
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onQuit(PlayerQuitEvent event) {
		User usr = UserManager.getUser(event.getPlayer().getUniqueId().toString());
		// The user handles the quit before it is removed from the manager, while it can still be
		// looked up.
		usr.playerQuit();
		UserManager.removeUser(usr.getUUID());
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onLogin(PlayerLoginEvent e) {
		User usr = UserManager.loadUser(e.getPlayer().getUniqueId().toString());
		CostumPermissable myPerm = new CostumPermissable(e.getPlayer(), e.getPlayer().getUniqueId().toString());
		try {
			// The field "perm" of the v1_14_R1 CraftHumanEntity class is overwritten, so
			// permission checks for this player go through CostumPermissable. If this fails, the
			// trace is printed and playerJoin still runs.
			Field f = CraftHumanEntity.class.getDeclaredField("perm");
			f.setAccessible(true);
			f.set(e.getPlayer(), myPerm);
			f.setAccessible(false);
		} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e1) {
			e1.printStackTrace();
		}
		usr.playerJoin(e.getPlayer(), myPerm);
	}
}
