/*
 * Holds one player's group name and own permission strings, which Gson saves to and loads from a
 * JSON file named after the UUID, plus transient state used only while the player is online.
 * getPermissions builds and caches the merged list of own and group permissions. playerJoin and
 * refresh copy that list into a Bukkit PermissionAttachment, where a leading '-' sets the
 * permission to false. addPermission and removePermission update the cache and the attachment in
 * place, while refresh and setGroup discard both and rebuild them.
 */
package perms.roboalex2.users;

import com.google.gson.Gson;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachment;

import perms.roboalex2.groups.Group;
import perms.roboalex2.groups.GroupManager;
import perms.roboalex2.main.CostumPermissable;
import perms.roboalex2.main.Main;

public class User {
	/*
	 * Actual User stored
	 */
	private String uuid;
	private String group = "default";
	/**
	 * Resolved lazily by getGroup from the group name; as a transient field Gson neither writes
	 * nor reads it, so it is null after loading.
	 */
	private transient Group liveGroup = null;
	private ArrayList<String> permissions;
	
	/*
	 * Data stored when user is online
	 */
	private transient PermissionAttachment attachment;
	private transient Player player;
	/**
	 * Cache of own plus group permissions, null until getPermissions builds it and reset to null
	 * by refresh.
	 */
	private transient ArrayList<String> allPermissions = null;
	/*
	 * Permissable set at player join
	 */
	private transient CostumPermissable permissable = null;
	
	public User(String uuid, String group, ArrayList<String> permissions) {
		this.uuid = uuid;
		this.group = group;
		this.permissions = permissions;
	}
	
	public String getUUID() {
		return uuid;
	}
	
	public void addPermission(String perm) {
		if (this.permissions.contains(perm))
			return;
		this.permissions.add(perm);
		if (this.allPermissions != null)
			this.allPermissions.add(perm);
		if (this.attachment != null) {
			boolean hasPerm = true;
			// A leading '-' marks a negated permission, so "-fly.use" sets "fly.use" to false on
			// the attachment.
			if (perm.startsWith("-")) {
				hasPerm = false;
				perm = perm.substring(1);
			}
			this.attachment.setPermission(perm, hasPerm);
		}
		if (this.permissable != null) {
			this.permissable.clearCache();
		}
	}
	
	public void removePermission(String perm) {
		if (!this.permissions.contains(perm))
			return;
		this.permissions.remove(perm);
		if (this.allPermissions != null) {
			// The cache holds each string once, so the entry is dropped only when the group does
			// not also grant the same string.
			boolean has = false;
			for (String s : this.getGroup().getPermissions())
				if (s.equals(perm)) {
					has = true;
					break;
				}
			if (!has)
				this.allPermissions.remove(perm);
		}
		if (this.attachment != null) {
			boolean has = false;
			for (String s : this.getGroup().getPermissions())
				if (s.equals(perm)) {
					has = true;
					break;
				}
			if (!has) {
				if (perm.startsWith("-")) {
					perm = perm.substring(1);
				}
				this.attachment.unsetPermission(perm);
			}
		}
		if (this.permissable != null) {
			this.permissable.clearCache();
		}
	}
	
	public ArrayList<String> getPermissions() {
		if (this.allPermissions == null) {
			this.allPermissions = new ArrayList<String>();
			this.allPermissions.addAll(this.permissions);
			this.allPermissions.addAll(this.getGroup().getPermissions());
			// distinct keeps the first occurrence, so a string found in both own and group
			// permissions ends up as one entry.
			this.allPermissions = (ArrayList<String>) this.allPermissions.stream().distinct().collect(Collectors.toList());
		}
		return this.allPermissions;
	}
	
	public ArrayList<String> getOwnPermissions() {
		return this.permissions;
	}
	
	public void delete() {
		this.permissions.clear();
		this.group = "default";
		this.refresh();
		this.saveToFile();
	}
	
	public void playerJoin(Player player, CostumPermissable permis) {
		// On a rejoin without a quit, this removes the old attachment from the previous Player
		// object before a new one is made.
		if (this.player != null && this.attachment != null) {
			this.player.removeAttachment(this.attachment);
		}
		this.player = player;
		this.attachment = player.addAttachment(Main.MAIN);
		for (String perm : this.getPermissions()) {
			boolean hasPerm = true;
			if (perm.startsWith("-")) {
				hasPerm = false;
				perm = perm.substring(1);
			}
			this.attachment.setPermission(perm, hasPerm);
		}
		this.permissable = permis;
	}
	
	public void playerQuit() {
		if (this.player != null && this.attachment != null) {
			this.player.removeAttachment(this.attachment);
		}
		this.player = null;
		this.attachment = null;
		this.permissable = null;
		this.saveToFile();
	}
	
	public Group getGroup() {
		if (this.liveGroup == null) {
			this.liveGroup = GroupManager.getGroup(this.group);
			/*
			 * Unknown group falls back to the default group
			 */
			if (this.liveGroup == null) {
				this.group = "default";
				this.liveGroup = GroupManager.getGroup("default");
			}
		}
		return this.liveGroup;
	}
	
	public void refresh() {
		// Clearing both caches makes getPermissions and getGroup resolve again from the current
		// group name, which is how group changes take effect.
		this.allPermissions = null;
		this.liveGroup = null;
		if (this.attachment != null) {
			this.player.removeAttachment(attachment);
		}
		if (this.permissable != null) {
			this.permissable.clearCache();
		}
		if (this.player != null) {
			// A new attachment is made only while a player is set; a user who has quit has a null
			// attachment and skips the loop below.
			this.attachment = this.player.addAttachment(Main.MAIN);
		}
		if (this.attachment != null) {
			for (String perm : this.getPermissions()) {
				boolean hasPerm = true;
				if (perm.startsWith("-")) {
					hasPerm = false;
					perm = perm.substring(1);
				}
				this.attachment.setPermission(perm, hasPerm);
			}
		}
	}
	
	public void saveToFile() {
		final User user = this;
		// Serializes the whole object on a new thread. Transient fields are skipped, so only uuid,
		// group and permissions reach the file.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final Gson gson = new Gson();
					String json = gson.toJson(user);
					File file = new File("./plugins/InstaPerms/players/" + user.getUUID() + ".json");
					file.getParentFile().mkdirs();
					BufferedWriter writer = new BufferedWriter(new FileWriter(file));
					writer.write(json);
					writer.close();
				} catch (Exception e) {
				}
			}
		}).start();	
	}

	public void setGroup(Group grp) {
		// Only the name is stored; refresh then clears liveGroup so that getGroup looks the group
		// up again by this name.
		this.group = grp.getName();
		this.refresh();
		
	}
}
