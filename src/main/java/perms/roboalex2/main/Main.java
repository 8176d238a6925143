/*
 * Plugin entry point: on enable it loads groups, checks them for parent loops, saves them,
 * registers the join listener, attaches a custom permissible to each online player and binds the
 * pex command. On disable it clears the group and user data held in memory. MAIN holds the running
 * instance for static access.
 */
package perms.roboalex2.main;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_14_R1.entity.CraftHumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

import perms.roboalex2.commands.CMDpex;
import perms.roboalex2.groups.GroupManager;
import perms.roboalex2.listeners.OnJoin;
import perms.roboalex2.users.UserManager;

public final class Main extends JavaPlugin implements Listener{

	public static Plugin MAIN;

	@Override
	public void onEnable() {
		MAIN = this;
		//Loads all groups ones on lugin start
		GroupManager.loadAllGroups();
		//Check for parent loops
		GroupManager.checkAllGroupsForLoops();
		//Save groups in case of changes by checking for loops
		GroupManager.saveAllGroups();
		//Enables all events
		Bukkit.getPluginManager().registerEvents(new OnJoin(), this);
		loadOnlinePlayers();
		getCommand("pex").setExecutor(new CMDpex());
		getLogger().info("§3§l[InstaPerms] Enabeled");
	}

	@Override
	public void onDisable() {

		//Clears all groups and users from memory
		GroupManager.clear();
		UserManager.clear();

		getLogger().info("§3§l[InstaPerms] Disabeled");

	}


	public static void loadOnlinePlayers() {
		for(Player player: Bukkit.getServer().getOnlinePlayers()) {
			// Each online player gets a CostumPermissable keyed by its UUID string, the same
			// object later handed to the user through playerJoin.
			CostumPermissable permis = new CostumPermissable(player, player.getUniqueId().toString());
			try {
				// Reflection replaces the CraftHumanEntity field named perm with this permissible;
				// on failure the stack trace is printed and the user is still loaded.
				Field f = CraftHumanEntity.class.getDeclaredField("perm");
				f.setAccessible(true);
				f.set(player, permis);
				f.setAccessible(false);
			} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e1) {
				e1.printStackTrace();
			}
			UserManager.loadUser(player.getUniqueId().toString()).playerJoin(player, permis);
		}
	}

	public static String readFileToString(String filePath) throws IOException {
		// Bytes are decoded with the platform default charset.
		return new String(Files.readAllBytes(Paths.get(filePath)));
	}

}
