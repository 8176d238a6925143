package perms.roboalex2.groups;

import com.google.gson.Gson;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashSet;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import perms.roboalex2.main.Main;
import perms.roboalex2.users.User;
import perms.roboalex2.users.UserManager;

/**
 * One Group
 */
public class Group {

	private String groupName = "default"; // Name of Group
	private ArrayList<String> permissions = new ArrayList<String>(); // Permissions of Group without inherits
	private ArrayList<String> inherits = new ArrayList<String>(); // Groups from which this groups inherits
	/**
	 * Transient, so Gson neither writes nor reads it. Null means the cache is not built yet.
	 */
	private transient ArrayList<String> allPermissions = null; // All permissions from this and all inherit groups. To
																// improve performance

	/**
	 * Creates Group object with new name
	 * 
	 * @param name
	 */
	public Group(String name) {
		// Strips "/", "." and "\" so the name can be used as a file name in the groups folder,
		// e.g. "vip.2/a" becomes "vip2a". A null name throws.
		groupName = name.replace("/", "").replace(".", "").replace("\\", "");
	}

	/**
	 * Adds Permission to groups permissions
	 * 
	 * @param perm
	 *            Permission to be added
	 */
	public void addPermission(String perm) {
		if (!permissions.contains(perm)) {
			permissions.add(perm);
			// Adds to all permissions if they are cached
			if (allPermissions != null) {
				// The cache is updated in place because refreshAllInheriting clears only the
				// caches of inheriting groups, never this one.
				allPermissions.add(perm);
			}
			refreshAllInheriting();
		}
	}

	/**
	 * Removes Permission from groups permissions.
	 * 
	 * @param perm
	 *            Permission to be removed
	 */
	public void removePermission(String perm) {
		if (permissions.contains(perm)) {
			permissions.remove(perm);
			// removes from allPermissions if all permissions are cached
			if (allPermissions != null) {
				allPermissions.remove(perm);
			}
			refreshAllInheriting();
		}
	}

	/**
	 * Checks group for Parent loop. Should not be used ingame. Should only be used
	 * when starting server. So it takes longer to load but later checks are less
	 * frequent and when server is already running it don't takes long to fully
	 * load. Sends Warning on load when group has a loop with itself!
	 */
	public void checkForLoop() {
		// runs through direct inherits
		// Clone to prevent change of list when deleting some
		for (String name : (ArrayList<String>) inherits.clone()) {
			// All inherited groups
			Group group = GroupManager.getGroup(name);
			if (group == null) {
				// Fix null inherits
				removeInherit(name);
				continue;
			}
			// checks weathers inherited group is inheriting this group too
			if (group.isInheriting(this)) {
				// The task id is not kept, so this warning repeats every 2400 ticks (two minutes
				// at 20 ticks per second) until the server stops.
				Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(Main.MAIN, new Runnable() {
					@Override
					public void run() {
						// sends warning
						for (Player player : Bukkit.getServer().getOnlinePlayers()) {
							if (player.hasPermission("instaperms.group.info") || player.isOp()) {
								player.sendMessage("§c[§5!§c] §4WARNING: Group: " + getName() + " is parent of itself over group: "+ group.getName()+ " You need to fix this. The InstaPerms Plugin isn't working properly with this parent loop! Restart when fixed!");
							}
						}
						Main.MAIN.getLogger().info("§c[§5!§c] §4WARNING: Group: " + getName() + " is parent of itself over group: "+ group.getName()+ " You need to fix this. The InstaPerms Plugin isn't working properly with this parent loop! Restart when fixed!");
					}
				}, 0L, 2400L);
			}
		}
	}

	/**
	 * @return Listof all permissions considering inherits.
	 */
	public ArrayList<String> getPermissions() {
		// Built lazily: inherited permissions first, then own ones. Entries may repeat when
		// several parents share a permission. A parent loop would make this recurse without end.
		if (allPermissions == null) {
			// Create Cache
			allPermissions = new ArrayList<String>();
			// Adds all permissions to cache from inherited groups
			for (String name : (ArrayList<String>) inherits.clone()) {
				Group group = GroupManager.getGroup(name);
				if (group == null) {
					// Fix of null inherited groups
					removeInherit(name);
					continue;
				}
				allPermissions.addAll(group.getPermissions());
			}
			allPermissions.addAll(permissions);
		}
		return allPermissions;
	}

	/**
	 * Add group inherit
	 * 
	 * @param name new Inherit
	 * @throws Exception if group is trying to inherit to itself or to inherit
	 *                   already inherited was added or when trying to add a
	 *                   variation of already added group!
	 */
	public void addInherit(String name) throws Exception {
		// Compares the raw name before lookup. The stored name comes from the found group.
		if (groupName.equals(name)) {
			throw new Exception("Can't inherit to itself.");
		} else if (inherits.contains(name)) {
			throw new Exception("Group already inherited.");
		} else {
			Group group = GroupManager.getGroup(name);
			if (group == null) {
				throw new Exception("Group to be inherited does not exist.");
			}
			// Refuses any edge that would close a loop, so later lookups can recurse safely.
			if (group.isInheriting(this)) {
				throw new Exception("Group from which to inherit already inherits from this group. Over 1 or more inherits.");
			}
			inherits.add(group.getName());
			if (allPermissions != null) {
				allPermissions.addAll(group.getPermissions());
			}
		}
		refreshAllInheriting();
	}

	/**
	 * Removes group inherit
	 * 
	 * @param name inherit to be removed
	 */
	public void removeInherit(String name) {
		if (!inherits.contains(name)) {
			return;
		} else {
			inherits.remove(name);
			Group group = GroupManager.getGroup(name);
			if (group == null) {
				return;
			}
			if (allPermissions != null) {
				for (String perm : group.getPermissions()) {
					allPermissions.remove(perm);
				}
			}
		}
		refreshAllInheriting();
	}

	/**
	 * Returns groups permissions without inherits
	 * 
	 * @return List of permission witout inherits
	 */
	public ArrayList<String> getOwnPermissions() {
		// Live list. Code that changes it directly must call refreshAllInheriting itself.
		return permissions;
	}

	/**
	 * @return List if inherited groups
	 */
	public ArrayList<String> getInherits() {
		// Live list. Code that changes it directly must call refreshAllInheriting itself.
		return inherits;
	}

	/**
	 * @param group Group to be tested wether this groups inherits from it
	 * @return true, when group is found to be inherited via loops
	 */
	public boolean isInheriting(Group group) {
		// Visited groups. They stop the recursion if a loop already exists.
		HashSet<Group> g = new HashSet<Group>();
		// runs through inherited groups
		for (String gr : (ArrayList<String>) inherits.clone()) {
			// If group to be tested equals or is inherited by inherited groups, true
			if (gr.equals(group.getName())) {
				return true;
			}
			Group gro = GroupManager.getGroup(gr);
			if (gro == null) {
				// A missing parent is dropped as a side effect. The cloned list keeps the loop
				// valid.
				removeInherit(gr);
				continue;
			} else {
				// Marks this group as visited before descending, so a loop back to it returns
				// false.
				g.add(this);
				if (gro.isInheriting(group, g)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Avoids Endless loop by knowing which group is already trying to be tested.
	 * 
	 * @param group Group to test for
	 * @param g Already tested groups
	 * @return true when group is inherited
	 */
	public boolean isInheriting(Group group, HashSet<Group> g) {
		// A group that was already visited is already being searched; stop here
		if (g.contains(this)) {
			return false;
		}
		// runs through DIRECTLY inherited groups
		for (String gr : (ArrayList<String>) inherits.clone()) {
			if (gr.equals(group.getName())) {
				return true;
			}
			Group gro = GroupManager.getGroup(gr);
			if (gro == null) {
				removeInherit(gr);
				continue;
			} else {
				g.add(this);
				if (gro.isInheriting(group, g)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * @return Groups Name
	 */
	public String getName() {
		return groupName;
	}

	/**
	 * Clears the 'allPermission' Property this property is only to improve
	 * performance for larger group lists
	 */
	public void refresh() {
		allPermissions = null;
	}

	/**
	 * Refresh all groups that are afected by action made on this group
	 */
	public void refreshAllInheriting() {
		// List of Groups that inherit this group
		ArrayList<Group> groups = GroupManager.getGroupsInheriting(this);
		// Clear cache of each inheriting groups
		for (Group group : groups) {
			// All group caches are cleared before any user refresh runs.
			group.refresh();
		}
		// Refresh every loaded user of an inheriting group
		for (Group group : groups) {
			for (User usr : UserManager.getLoadedUsers(group)) {
				usr.refresh();
			}
		}
		// Refresh every loaded user of this group
		for (User usr : UserManager.getLoadedUsers(this)) {
			usr.refresh();
		}
	}

	/**
	 * Removes file of this group and clears its permissions and inherits
	 */
	void delete() {
		File file = new File("./plugins/InstaPerms/groups/" + getName() + ".json");
		file.delete();
		inherits.clear();
		permissions.clear();
		// Groups that still list this name are matched by name even after the manager dropped it.
		// When they rebuild their cache, the missing parent is removed from their inherits.
		refreshAllInheriting();
	}

	/**
	 * Saves this group to file
	 */
	public void saveToFile() {
		Group group = this;
		// Writes off the calling thread. Any write error is dropped without notice.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String str = new Gson().toJson(group);
					File file = new File("./plugins/InstaPerms/groups/"+group.getName()+".json");
					file.getParentFile().mkdirs();
					BufferedWriter writer = new BufferedWriter(new FileWriter(file));
					writer.write(str);
					writer.close();
				} catch (Exception exception) {
				}
			}
		}).start();
	}

}
