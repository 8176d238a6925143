// Stand-in for CraftBukkit of a Spigot 1.14 server, written from what InstaPerms calls.
package org.bukkit.craftbukkit.v1_14_R1.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.craftbukkit.v1_14_R1.CraftServer;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissibleBase;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;

/**
 * A player, online or not. Its permission calls go through its field perm, which a permissions plugin may set
 * to a PermissibleBase of its own.
 */
public class CraftHumanEntity implements Player {

	private CraftServer server;
	private String name;
	private UUID uuid;
	private boolean op = false;
	private PermissibleBase perm = new PermissibleBase(this);

	/**
	 * @param name player's name, which gives its offline-mode UUID
	 */
	public CraftHumanEntity(CraftServer server, String name) {
		this.server = server;
		this.name = name;
		this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public boolean hasPlayedBefore() {
		return server.hasPlayedBefore(name);
	}

	@Override
	public UUID getUniqueId() {
		return uuid;
	}

	@Override
	public boolean isOp() {
		return op;
	}

	public void setOp(boolean value) {
		op = value;
	}

	/**
	 * Prints the message with the player's name before it
	 */
	@Override
	public void sendMessage(String message) {
		server.print(name + ": " + message);
	}

	@Override
	public boolean hasPermission(String name) {
		return perm.hasPermission(name);
	}

	@Override
	public PermissionAttachment addAttachment(Plugin plugin) {
		return perm.addAttachment(plugin);
	}

	@Override
	public void removeAttachment(PermissionAttachment attachment) {
		perm.removeAttachment(attachment);
	}
}
