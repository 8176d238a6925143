/*
 * Keeps a static map from UUID string to User for every player loaded so far and serves as the way
 * to obtain users. loadUser returns the cached User, or else reads the user's JSON file. If any
 * step of that fails, it creates, caches and saves a new user in the default group. saveAllUsers
 * writes every cached user from a snapshot of the map on a background thread.
 */
package perms.roboalex2.users;

import com.google.gson.Gson;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

import perms.roboalex2.groups.Group;
import perms.roboalex2.main.Main;

public class UserManager {
	
	/*
	 * Contains all loaded users
	 */
	private static HashMap<String, User> loadedUsers = new HashMap<String, User>();
	
	public static HashMap<String, User> getLoadedUsers() {
		return loadedUsers;
	}
	public static ArrayList<User> getLoadedUsers(Group group) {
		ArrayList<User> users = new ArrayList<User>();
		for (User u : loadedUsers.values())
			try {
				// Matches by group name, and getGroup may switch an unknown group to default, so
				// such users count as members of default.
				if (u.getGroup().getName().equals(group.getName()))
					users.add(u);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return users;
	}
	
	private synchronized static HashMap<String, User> getCloneUserHashMap() {
		@SuppressWarnings("unchecked")
		HashMap<String, User> usr = (HashMap<String, User>) loadedUsers.clone();
		return usr;
	}
	
	/*
	 * Returns the user if his uuid is currently loaded
	 */
	public static User getUser(String uuid) {
		if (loadedUsers.containsKey(uuid))
			return loadedUsers.get(uuid);
		return null;
	}
	
	public static void removeUser(String uuid) {
		if (loadedUsers.containsKey(uuid)) {
			loadedUsers.remove(uuid);	
		}
	}
	
	public synchronized static User loadUser(String uuid) {
		try {
			// Returning the cached instance keeps one User per UUID, so online state stays on a
			// single object.
			if (loadedUsers.containsKey(uuid))
				return loadedUsers.get(uuid);
			File file = new File("./plugins/InstaPerms/players/" + uuid + ".json");
			User user = new Gson().fromJson(Main.readFileToString(file.getAbsolutePath()), User.class);
			addToUserList(user);
			return user;
		} catch (Exception e) {
			// Any exception while reading, parsing or caching lands here, including a missing file
			// or JSON that parses to null and fails in addToUserList.
			User neu = new User(uuid, "default", new ArrayList<String>());
			addToUserList(neu);
			neu.saveToFile();
			return neu;
		}
	}
	
	public static User loadUserFromName(String name) {
		@SuppressWarnings("deprecation")
		OfflinePlayer op = Bukkit.getOfflinePlayer(name);
		// A name that has never joined yields null rather than a new default user.
		if (op.hasPlayedBefore())
			return loadUser(op.getUniqueId().toString());
		else return null;
	}
	
	public static void clear() {
		loadedUsers.clear();
	}
	
	public synchronized static void addToUserList(User usr) {
		loadedUsers.put(usr.getUUID(), usr);
	}
	
	//Save all Users 
	
	public static void saveAllUsers() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Iterating the snapshot keeps this loop apart from loads or removals made
				// meanwhile on the live map.
				for (User usr : getCloneUserHashMap().values()) {
					try {
						final Gson gson = new Gson();
						String json = gson.toJson(usr);
						File file = new File("./plugins/InstaPerms/players/" + usr.getUUID() + ".json");
						file.getParentFile().mkdirs();
						BufferedWriter writer = new BufferedWriter(new FileWriter(file));
						writer.write(json);
						writer.close();
					} catch (Exception e) {
					}
				}
			}
		}).start();
	}
}
