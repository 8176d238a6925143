/*
 * Runs the plugin's console jobs end to end and checks what they print and what they save. Each
 * test starts with no plugins folder and no players-seen.txt, starts a CraftServer that prints
 * into an in-memory buffer, types console lines, and reads back either the slice of the buffer
 * those lines printed or the JSON files under plugins/InstaPerms. The plugin saves on threads of
 * its own, so type, fileHas and stop wait for those threads before anything is read or deleted.
 * restart stops the plugin and loads it again, so it reads its files afresh.
 */
package perms.roboalex2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;

import org.bukkit.craftbukkit.v1_14_R1.CraftServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The jobs of InstaPerms, each typed on the console of the stand-in server, which loads the plugin from its
 * plugin.yml as the start command does. Runs in target/test-run, where the plugin keeps ./plugins/InstaPerms/.
 */
public class JobsTest {

	/**
	 * One buffer for the whole test, kept across restarts because launch reuses it; type reads
	 * only the bytes added after its own start.
	 */
	private ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private CraftServer server;

	@Before
	public void start() throws Exception {
		// Deleting runs before launch because the plugin reads its folder when it is enabled, and
		// the server reads players-seen.txt in its constructor; otherwise names from an earlier
		// test would count as played before.
		delete(new File("plugins"));
		new File("players-seen.txt").delete();
		launch();
	}

	/**
	 * Starts the server with the plugin's classes, as the start command does with its jar
	 */
	private void launch() throws Exception {
		// Autoflush is on, so each printed line is in the buffer as soon as it is printed.
		server = new CraftServer(new PrintStream(printed, true, "UTF-8"));
		// The folder is taken relative to target/test-run, so it resolves to target/classes, which
		// holds the plugin's compiled classes and plugin.yml.
		server.load(new File("../classes"));
	}

	@After
	public void stop() throws Exception {
		server.stop();
		// Disabling can start saves, and the next test's delete must not run while they are
		// writing.
		saved();
	}

	/**
	 * Waits for the plugin's saves, which run on threads of their own
	 */
	private static void saved() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Only threads named with the default "Thread-" prefix are joined; the server's
			// executor thread is named differently, so it is skipped. Each join waits at most 5
			// seconds, so a thread that never ends slows the wait but does not hang it.
			if (thread.getName().startsWith("Thread-")) {
				try {
					thread.join(5000);
				} catch (InterruptedException e) {
					// This restores the interrupt flag and goes on to the next thread.
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/**
	 * Types the lines on the console, each once the saves of the one before are done, as a person types them
	 * 
	 * @return what they printed
	 */
	private String type(String... lines) {
		// If the buffer already holds 40 bytes, from is 40, and only bytes 40 onward are returned.
		int from = printed.size();
		for (String line : lines) {
			// console returns only once the line has run on the server's thread, so only the saves
			// started by that line are left to wait for.
			server.console(line);
			saved();
		}
		return new String(Arrays.copyOfRange(printed.toByteArray(), from, printed.size()), StandardCharsets.UTF_8);
	}

	private void restart() throws Exception {
		stop();
		launch();
	}

	/**
	 * @return whether the plugin's file, once saved, holds the text
	 */
	private static boolean fileHas(String path, String text) throws Exception {
		saved();
		File file = new File("plugins/InstaPerms/" + path);
		// A missing file gives false. The match is on the raw text, so the key order and spacing
		// in the expected text must match the saved JSON exactly.
		return file.exists() && new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains(text);
	}

	private void write(String path, String text) throws Exception {
		File file = new File("plugins/InstaPerms/" + path);
		// Creating the parent folders lets a file be written before the plugin has made that
		// folder.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * @return the file of the player with that name
	 */
	private static String user(String name) {
		// This gives the same name-based UUID that CraftHumanEntity computes, so the path matches
		// the file the plugin writes. "players/" is 8 characters and the UUID is 36, which is why
		// substring(8, 44) returns the UUID.
		return "players/" + UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)) + ".json";
	}

	private static void delete(File file) {
		// listFiles gives null for a plain file or a missing path, which ends the recursion.
		// Children go first because a folder that still has files in it cannot be deleted.
		File[] files = file.listFiles();
		if (files != null) {
			for (File inner : files) {
				delete(inner);
			}
		}
		file.delete();
	}

	@Test
	public void startLoadsGroupsAndStopDisables() throws Exception {
		assertTrue(printed.toString("UTF-8").contains("[InstaPerms] Enabeled"));
		// The default group's file is made on the first start.
		assertTrue(fileHas("groups/default.json", "\"groupName\":\"default\""));
		write("groups/vip.json", "{\"groupName\":\"vip\",\"permissions\":[\"vip.chat\"],\"inherits\":[]}");
		write("groups/default.json", "{\"groupName\":\"default\",\"permissions\":[\"base.chat\"],\"inherits\":[]}");
		// A file that cannot be parsed sits beside good ones, and the checks after the restart
		// require vip and default to load anyway.
		write("groups/broken.json", "{");
		restart();
		assertTrue(type("pex group vip").contains("Permissions: vip.chat"));
		assertTrue(type("pex group default").contains("Permissions: base.chat"));
		stop();
		assertTrue(printed.toString("UTF-8").endsWith("[InstaPerms] Disabeled\n"));
		// @After calls stop again, and that call needs a live server and plugin, so the server is
		// started once more.
		launch();
	}

	@Test
	public void groupListsAllGroups() {
		// Adding a permission to a group that does not exist creates it.
		type("pex group admin add a.b");
		String out = type("pex group");
		assertTrue(out.contains("List of all groups:"));
		assertTrue(out.contains("default") && out.contains("admin"));
	}

	@Test
	public void groupShowsOwnPermissionsAndParents() {
		type("pex group mod add mod.kick", "pex group admin add admin.ban", "pex group admin parent add mod");
		String out = type("pex group admin");
		// The plain view lists the group's own permissions and only its direct parents.
		assertTrue(out.contains("Name: admin\n[!] Permissions: admin.ban\n[!] Parents: mod\n"));
		assertEquals("[!] Group doesn't exist.\n", type("pex group nope"));
	}

	@Test
	public void groupFullHasParentsOfParents() {
		type("pex group base add base.chat", "pex group mod add mod.kick", "pex group admin add admin.ban",
				"pex group mod parent add base", "pex group admin parent add mod");
		String out = type("pex group admin full");
		// Permissions of parents come before the group's own, deepest first, while Parents still
		// names only the direct parent.
		assertTrue(out.contains("Full-Permissions: base.chat, mod.kick, admin.ban\n[!] Parents: mod\n"));
	}

	@Test
	public void groupAddAndRemoveAreSaved() throws Exception {
		assertEquals("[!] Permission added!\n", type("pex group admin add admin.ban"));
		assertTrue(fileHas("groups/admin.json", "\"permissions\":[\"admin.ban\"]"));
		assertEquals("[!] Permission removed!\n", type("pex group admin remove admin.ban"));
		assertTrue(fileHas("groups/admin.json", "\"permissions\":[]"));
	}

	@Test
	public void parentAddIsRefusedForLoopsAndUnknownGroups() throws Exception {
		type("pex group base add base.chat");
		assertEquals("[!] Parent added!\n", type("pex group admin parent add base"));
		assertTrue(fileHas("groups/admin.json", "\"inherits\":[\"base\"]"));
		assertEquals("[!] Can't inherit to itself.\n", type("pex group admin parent add admin"));
		assertEquals("[!] Group already inherited.\n", type("pex group admin parent add base"));
		assertEquals("[!] Group to be inherited does not exist.\n", type("pex group admin parent add nope"));
		// The reverse link would close a loop, so it is refused.
		assertTrue(type("pex group base parent add admin").contains("already inherits from this group"));
		assertEquals("[!] Parent removed!\n", type("pex group admin parent remove base"));
		assertTrue(fileHas("groups/admin.json", "\"inherits\":[]"));
		// top reaches mid twice, directly and through left, and mid inherits base. Adding top to
		// admin is still accepted, so reaching a group over two paths does not count as a loop.
		type("pex group mid parent add base", "pex group left parent add mid", "pex group top parent add left", "pex group top parent add mid");
		assertEquals("[!] Parent added!\n", type("pex group admin parent add top"));
	}

	@Test
	public void groupUserAddAndRemoveSetTheGroup() throws Exception {
		type("join alice", "pex group admin add admin.ban");
		assertEquals("[!] User group set.\n", type("pex group admin user add alice"));
		assertTrue(type("pex user alice").contains("Group-Name: admin"));
		assertTrue(fileHas(user("alice"), "\"group\":\"admin\""));
		type("pex group admin user remove alice");
		// Removing the user from a group puts them back in default.
		assertTrue(fileHas(user("alice"), "\"group\":\"default\""));
	}

	@Test
	public void groupDeleteFallsBackToDefaultAndResetsDefault() throws Exception {
		type("join alice", "pex group mod add mod.kick", "pex group mod user add alice", "pex group default add chat");
		assertTrue(fileHas("groups/mod.json", "mod.kick"));
		assertEquals("[!] Group removed!\n", type("pex group mod delete"));
		assertFalse(new File("plugins/InstaPerms/groups/mod.json").exists());
		assertTrue(type("pex user alice").contains("Group-Name: default"));
		// The default group cannot be removed; it is emptied, as the next line checks.
		assertTrue(type("pex group default delete").contains("The default group has been reset! But can't be removed!"));
		assertTrue(type("pex group default").contains("Name: default\n[!] Permissions: \n"));
	}

	@Test
	public void userShowsGroupAndOwnPermissions() {
		// alice has joined and quit, so her file exists and she can be edited while offline.
		type("join alice", "quit alice", "pex user alice add alice.home");
		String out = type("pex user alice");
		assertTrue(out.contains("User-Name: alice\n[!] Group-Name: default\n[!] Permissions: alice.home\n"));
		// bob never joined, so he is unknown.
		assertEquals("[!] User doesn't exist.\n", type("pex user bob"));
	}

	@Test
	public void userFullHasTheGroupsPermissions() {
		type("join alice", "pex group admin add admin.ban", "pex user alice group set admin", "pex user alice add alice.home");
		String out = type("pex user alice full");
		assertTrue(out.contains("Full-Permissions: ") && out.contains("alice.home") && out.contains("admin.ban"));
	}

	@Test
	public void userAddAndRemoveAreSaved() throws Exception {
		type("join alice");
		assertEquals("[!] Permission added!\n", type("pex user alice add alice.home"));
		assertTrue(fileHas(user("alice"), "\"permissions\":[\"alice.home\"]"));
		assertEquals("[!] Permission removed!\n", type("pex user alice remove alice.home"));
		assertTrue(fileHas(user("alice"), "\"permissions\":[]"));
	}

	@Test
	public void userGroupSetRefusesUnknownGroups() throws Exception {
		type("join alice", "pex group admin add admin.ban");
		assertEquals("[!] User group set.\n", type("pex user alice group set admin"));
		assertTrue(fileHas(user("alice"), "\"group\":\"admin\""));
		assertEquals("[!] Group doesn't exist.\n", type("pex user alice group set nope"));
	}

	@Test
	public void userDeleteResetsToDefault() throws Exception {
		type("join alice", "pex group admin add admin.ban", "pex user alice group set admin", "pex user alice add alice.home");
		assertEquals("[!] User set to default!\n", type("pex user alice delete"));
		assertTrue(fileHas(user("alice"), "\"group\":\"default\",\"permissions\":[]"));
	}

	@Test
	public void reloadReadsFilesEditedByHand() throws Exception {
		type("join alice");
		assertTrue(fileHas(user("alice"), "uuid") && fileHas("groups/default.json", "default"));
		write("groups/default.json", "{\"groupName\":\"default\",\"permissions\":[\"kit.start\"],\"inherits\":[]}");
		write(user("alice"), "{\"uuid\":\"" + user("alice").substring(8, 44) + "\",\"group\":\"default\",\"permissions\":[\"kit.home\"]}");
		// The hand edits are not seen until a reload, because the plugin answers from what it has
		// loaded.
		assertEquals("false\nfalse\n", type("perm alice kit.start", "perm alice kit.home"));
		assertEquals("[!] Reload complete!\ntrue\ntrue\n", type("pex reload", "perm alice kit.start", "perm alice kit.home"));
	}

	@Test
	public void helpForMissingNodeOrWrongLength() {
		type("join alice");
		// Lines typed with "as" run as alice, and her messages are prefixed with her name. The
		// check expects help here, because alice does not hold the permission node.
		assertTrue(type("as alice pex group").startsWith("alice: [!] Commands:\n"));
		// Too many words also gives the help text.
		assertTrue(type("pex group admin add a b c").startsWith("[!] Commands:\n"));
	}

	@Test
	public void joinPutsPermissionsOnThePlayer() throws Exception {
		// The Java literal gives essentials\..*, a pattern in which the dot is escaped. That is
		// why essentials.fly matches and essentialsXfly does not. Quitting and joining again sets
		// alice's permissions up from the saved data.
		type("join alice", "pex group mod add mod.kick", "pex group admin add essentials\\..*", "pex group admin parent add mod",
				"pex user alice group set admin", "pex user alice add alice.home", "pex user alice add -other.thing", "quit alice");
		saved();
		type("join alice");
		assertEquals("true\ntrue\ntrue\nfalse\n", type("perm alice alice.home", "perm alice mod.kick",
				"perm alice essentials.fly", "perm alice essentialsXfly"));
		type("op alice");
		// A negated node stays false even for an op. Nodes that are not set fall back to op, so
		// any.thing becomes true.
		assertEquals("false\ntrue\n", type("perm alice other.thing", "perm alice any.thing"));
		type("pex group admin add -any.thing", "pex user alice add -essentials.fly");
		// A negation in the group overrides op. A user's negation overrides the group's pattern.
		assertEquals("false\nfalse\nfalse\n", type("perm alice any.thing", "perm alice other.thing", "perm alice essentials.fly"));
		// With the file deleted, quitting writes it again from what the plugin holds in memory.
		new File("plugins/InstaPerms/" + user("alice")).delete();
		type("quit alice");
		assertTrue(fileHas(user("alice"), "-other.thing"));
	}

	@Test
	public void parentLoopIsWarnedAtStart() throws Exception {
		write("groups/a.json", "{\"groupName\":\"a\",\"permissions\":[],\"inherits\":[\"b\"]}");
		write("groups/b.json", "{\"groupName\":\"b\",\"permissions\":[],\"inherits\":[\"a\"]}");
		restart();
		type("join alice", "join bob", "op bob");
		// At start the warning goes to the plugin's logger, which the server prints with an [INFO]
		// [InstaPerms] prefix.
		assertTrue(printed.toString("UTF-8").contains("[INFO] [InstaPerms] [!] WARNING: Group: a is parent of itself over group: b"));
		type("pex reload", "quit alice");
		String out = printed.toString("UTF-8");
		assertTrue(out.contains("bob: [!] WARNING: Group: b is parent of itself over group: a"));
		// On reload the warning is sent to bob, who is an op, and not to alice, who is not.
		assertFalse(out.contains("alice: [!] WARNING"));
	}
}
