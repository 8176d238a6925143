package perms.roboalex2.groups;

import com.google.gson.Gson;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import perms.roboalex2.main.Main;

/**
 * Manages all Groups
 */
public class GroupManager {

	/**
	 * Keys are sanitized group names, the same form the Group constructor produces.
	 */
	private static HashMap<String, Group> groups = new HashMap<String, Group>(); // Groups in memory

	/**
	 * Returns group with name of given String
	 * 
	 * @param name of dedicated Group Object
	 * @return Group Object if existent else null
	 */
	public static Group getGroup(String name) {
		// Always creates default group if not existant
		if (name.equals("default") && !groups.containsKey("default")) {
			// "default" always exists: a lookup creates and saves it when it is missing. A null
			// name throws.
			Group neu = new Group("default");
			groups.put("default", neu);
			neu.saveToFile();
			return neu;
		} else if (groups.containsKey(name)) {
			return groups.get(name);
		} else {
			return null;
		}
	}

	/**
	 * @param grp group that should be inherited
	 * @return list of groups that inherit given group 'grp' (considering other
	 *         groups)
	 */
	public static ArrayList<Group> getGroupsInheriting(Group grp) {
		ArrayList<Group> grs = new ArrayList<Group>();
		// runs through all groups and returns list of groups who are inheriting group
		// 'grp'
		for (Group group : groups.values()) {
			// Scans every group with a full inheritance search, so the cost grows with the total
			// number of groups.
			if (group.isInheriting(grp)) {
				grs.add(group);
			}
		}
		return grs;
	}

	/**
	 * Adds Group to Manager 'groups' and saves it to File
	 * 
	 * @param grp Group object that should be added
	 * @throws Exception Throws when group already exsist. To Override Group please
	 *                   delete and then add it
	 */
	public static void addGroup(Group grp) throws Exception {
		// Sanitizes the same way as the constructor, so the key matches getName().
		if (!groups.containsKey(grp.getName().replace("/", "").replace(".", "").replace("\\", ""))) {
			groups.put(grp.getName().replace("/", "").replace(".", "").replace("\\", ""), grp);
			grp.saveToFile();
		} else {
			throw new Exception("Group already exsists!");
		}
	}

	/**
	 * @return List of all groups in GroupManager instance
	 */
	public static Collection<Group> getGroupList() {
		// Live view of the map, not a copy.
		return groups.values();
	}

	/**
	 * @return Clone of 'groups' HashMap
	 */
	private static synchronized HashMap<String, Group> getCloneGroupHashMap() {
		// Shallow copy. The saving thread iterates its own map, but the Group objects are shared.
		return (HashMap<String,Group>) groups.clone();
	}

	/**
	 * Deletes all groups form memory but not from File Does NOT save groups before
	 * clear! Use saveAllGroups before
	 */
	public static void clear() {
		groups.clear();
	}

	/**
	 * Checks for loops whiles inheriting groups. Should only be used when loading
	 * groups! Else it may cause trouble
	 */
	public static void checkAllGroupsForLoops() {
		for (Group grp : getGroupList()) {
			grp.checkForLoop();
		}
	}

	/**
	 * Removes group with given name and saves the remaining groups.
	 * 
	 * @param name Name of group that should be deleted
	 */
	public static void deleteGroup(String name) {
		Group grp = getGroup(name.replace("/", "").replace(".", "").replace("\\", ""));
		if (grp != null) {
			// Removed before delete(), so the inheriting-group search inside delete() only walks
			// the remaining groups.
			groups.remove(name.replace("/", "").replace(".", "").replace("\\", ""));
			grp.delete();
			saveAllGroups();
		}
	}

	/**
	 * Loads all groups from file
	 */
	public static void loadAllGroups() {
		try {
			File folder = new File("./plugins/InstaPerms/groups/");
			// Null when the folder does not exist. The loop then throws and the outer catch
			// creates "default", which is the first-start path.
			File[] listOfFiles = folder.listFiles();
			for (File file : listOfFiles) {
				try {
					Group group = new Gson().fromJson(Main.readFileToString(file.getAbsolutePath()), Group.class);
					String name = group.getName();
					// The name comes from the JSON, not the file name. On a clash, the first file
					// listed wins.
					if (!groups.containsKey(name)) {
						groups.put(name, group);
					}
				} catch (Exception e) {
					Main.MAIN.getLogger().info("§4§l[InstaPerms] Error on loading group file: " + file.getName());
				}
			}
		} catch (Exception e) {
			Main.MAIN.getLogger().info("§4§l[InstaPerms] Error on loading groups! Should only appear on first start!");
			groups.put("default", new Group("default"));
			saveAllGroups();
		}
		// Guarantees "default" even when files loaded but none was named "default".
		if (!groups.containsKey("default")) {
			Group neu = new Group("default");
			groups.put("default", neu);
			neu.saveToFile();
		}
	}

	/**
	 * Saves all groups to there files. Groups saved like this will save all their
	 * groups' permissions and inherits
	 */
	public static void saveAllGroups() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (Group group : getCloneGroupHashMap().values()) {
					try {
						String str = new Gson().toJson(group);
						File file = new File("./plugins/InstaPerms/groups/" + group.getName() + ".json");
						file.getParentFile().mkdirs();
						BufferedWriter writer = new BufferedWriter(new FileWriter(file));
						writer.write(str);
						writer.close();
					} catch (Exception e) {
					}
				}
			}
		}).start();
	}
}
