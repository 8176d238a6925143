/*
 * Handles the /pex command, which shows and changes permission data. It first picks a branch by
 * the number of arguments, then checks the subcommand words and a sender permission node. Each
 * branch either prints group or user data or changes it through GroupManager, UserManager, Group
 * and User. Permission, parent and group-assignment changes are made on the object and then
 * written with its saveToFile. Lists are sent as one message: entries are joined with a grey
 * comma, and the leading separator is cut at fixed offsets. Any input that matches no branch,
 * including one where the sender lacks the node, falls through to the help listing, and every path
 * returns true.
 */
package perms.roboalex2.commands;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

import perms.roboalex2.groups.Group;
import perms.roboalex2.groups.GroupManager;
import perms.roboalex2.main.Main;
import perms.roboalex2.users.User;
import perms.roboalex2.users.UserManager;

public class CMDpex implements CommandExecutor {
	/**
	 * Prefix put before every reply; the § sequences are Minecraft colour codes.
	 */
	public String HEAD = "§7[§e!§7] ";
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] arg) {
		 // Argument count selects the command form; a count or word with no match skips to the
		 // help text at the end.
		 if(arg.length==1){
			 if(arg[0].equalsIgnoreCase("group")&&sender.hasPermission("instaperms.group.info")){
				 sender.sendMessage(HEAD+"List of all groups:");
				 String text = "§3";
				 for(Group gr: GroupManager.getGroupList()){
					 text = text + "§7, §3"+gr.getName();
				 }
				 // Every name gets the 6-character separator "§7, §3" in front of it, so the
				 // string opens with "§3§7, ". Cutting 6 characters leaves "§3" before the first
				 // name, e.g. "§3§7, §3admin§7, §3mod" becomes "§3admin§7, §3mod".
				 text = text.substring(6);
				 sender.sendMessage(HEAD+text);
				 return true;
			 }
			 if(arg[0].equalsIgnoreCase("reload")&&sender.hasPermission("instaperms.reload")){
				 // Both managers are emptied before loading, so entries from before the reload are
				 // dropped. Groups are loaded, checked for inheritance loops and written back
				 // before the online players are loaded again.
				 GroupManager.clear();
				 UserManager.clear();
				 GroupManager.loadAllGroups();
				 GroupManager.checkAllGroupsForLoops();
				 GroupManager.saveAllGroups();
				 Main.loadOnlinePlayers();
				 sender.sendMessage(HEAD+"Reload complete!");
				 return true;
			 }
		 }
		 if(arg.length==2){
			 if(arg[0].equalsIgnoreCase("group")&&sender.hasPermission("instaperms.group.info")){
				 // Null here means no group is registered under the typed name; nothing is created
				 // on this read-only path.
				 Group grp = GroupManager.getGroup(arg[1]);
				 if(grp==null){
					 sender.sendMessage(HEAD+"§cGroup doesn't exist.");
					 return true;
				 }
				 sender.sendMessage(HEAD+"Name: §3"+grp.getName());
				 String text = "Permissions: ";
				 for(String pex: grp.getOwnPermissions()){
					 text = text+"§7, §3"+pex;
				 }
				 // drop the separator that follows the label; fails harmlessly when the list is empty
				 try{
				 text = text.substring(0, 13)+text.substring(17);
				 }catch(Exception e){}
				 sender.sendMessage(HEAD+text);
				 text = "Parents: ";
				 for(String pex: grp.getInherits()){
					 text = text+"§7, §3"+pex;
				 }
				 try{
				 // "Parents: " is 9 characters, so joining text[0,9) with text from 13 drops the
				 // 4-character "§7, " before the first parent. With no parents, substring(13)
				 // throws and is caught, leaving the bare label.
				 text = text.substring(0, 9)+text.substring(13);
				 }catch(Exception e){}
				 sender.sendMessage(HEAD+text);
				 sender.sendMessage(HEAD+"To show all permissions a group has §e/pex group <name> full");
						return true;
				 
			 }
			 if(arg[0].equalsIgnoreCase("user")&&sender.hasPermission("instaperms.user.info")){
				// Returns null for an unknown name, checked before any field is read.
				User user = UserManager.loadUserFromName(arg[1]);
				 if(user==null){
					 sender.sendMessage(HEAD+"§cUser doesn't exist.");
					 return true;
				 }
				 sender.sendMessage(HEAD+"User-Name: §3"+arg[1]);
				 sender.sendMessage(HEAD+"Group-Name: §3"+user.getGroup().getName());
				 String text = "Permissions: ";
				 for(String pex: user.getOwnPermissions()){
					 text = text+"§7, §3"+pex;
				 }
				 try{
				 text = text.substring(0, 13)+text.substring(17);
				 }catch(Exception e){}
				 sender.sendMessage(HEAD+text);
				 sender.sendMessage(HEAD+"To show all permissions a user has §e/pex user <name> full");
						return true;
				 
			 }
		 }
		 if(arg.length==3){
			 if(arg[0].equalsIgnoreCase("user")&&arg[2].equalsIgnoreCase("full")&&sender.hasPermission("instaperms.user.full")){
				 User user = UserManager.loadUserFromName(arg[1]);
				 if(user==null){
					 sender.sendMessage(HEAD+"§cUser doesn't exist.");
					 return true;
				 }
				 sender.sendMessage(HEAD+"User-Name: §3"+arg[1]);
				 sender.sendMessage(HEAD+"Group-Name: §3"+user.getGroup().getName());
				 String text = "Full-Permissions: ";
				 // Uses getPermissions rather than the getOwnPermissions shown by the short form.
				 for(String pex: user.getPermissions()){
					 text = text+"§7, §3"+pex;
				 }
				 try{
				 // "Full-Permissions: " is 18 characters; resuming at 22 skips the 4-character
				 // separator, the same scheme as the shorter labels.
				 text = text.substring(0, 18)+text.substring(22);
				 }catch(Exception e){}
				 sender.sendMessage(HEAD+text);
				 return true;
			 }
			 if(arg[0].equalsIgnoreCase("group")&&arg[2].equalsIgnoreCase("full")&&sender.hasPermission("instaperms.group.full")){
				 Group grp = GroupManager.getGroup(arg[1]);
				 if(grp==null){
					 sender.sendMessage(HEAD+"§cGroup doesn't exist.");
					 return true;
				 }
				 sender.sendMessage(HEAD+"Name: §3"+grp.getName());
				 String text = "Full-Permissions: ";
				 for(String pex: grp.getPermissions()){
					 text = text+"§7, §3"+pex;
				 }
				 try{
				 text = text.substring(0, 18)+text.substring(22);
				 }catch(Exception e){}
				 sender.sendMessage(HEAD+text);
				 text = "Parents: ";
				 for(String pex: grp.getInherits()){
					 text = text+"§7, §3"+pex;
				 }
				 try{
				 text = text.substring(0, 9)+text.substring(13);
				 }catch(Exception e){}
				 sender.sendMessage(HEAD+text);
				 return true;
			 }
			 if(arg[0].equalsIgnoreCase("user")&&arg[2].equalsIgnoreCase("delete")&&sender.hasPermission("instaperms.user.delete")){
				 User user = UserManager.loadUserFromName(arg[1]);
				 if(user==null){
					 sender.sendMessage(HEAD+"§cUser doesn't exist.");
					 return true;
				 }
				 // The reply text is all that this method says about the result; the reset itself
				 // happens inside User.delete.
				 user.delete();
				 sender.sendMessage(HEAD+"User set to default!");
				 return true;
			 }
			 if(arg[0].equalsIgnoreCase("group")&&arg[2].equalsIgnoreCase("delete")&&sender.hasPermission("instaperms.group.delete")){
				 Group grp = GroupManager.getGroup(arg[1]);
				 if(grp==null){
					 sender.sendMessage(HEAD+"§cGroup doesn't exist.");
					 return true;
				 }
				 // deleteGroup runs for every existing group, "default" included. Only the reply
				 // differs, and that check compares the typed name case-sensitively.
				 GroupManager.deleteGroup(grp.getName());
				 if(arg[1].equals("default")){
					 sender.sendMessage(HEAD+"§cThe default group has been reset! But can't be removed!");
					 return true;
				 }
				 sender.sendMessage(HEAD+"Group removed!");
				 return true;
			 }
		 }
		 if(arg.length==4){
			 // An unknown group name is not an error here: a new Group is built and flagged so it
			 // is registered before the permission is applied.
			 if(arg[0].equalsIgnoreCase("group")&&sender.hasPermission("instaperms.group.permission")){
				Group grp = GroupManager.getGroup(arg[1]);
				boolean mark = false;
				if(grp==null){
					mark = true;
					grp = new Group(arg[1]);
				} 
				try{	
					try{
						// Registration happens before the add/remove word is checked. So a new
						// group is registered even when arg[2] is neither word and the command
						// then falls through to help.
						if(mark)GroupManager.addGroup(grp);
					}catch(Exception e){
						e.printStackTrace();
					}
					if(arg[2].equalsIgnoreCase("add")){
						grp.addPermission(arg[3]);
						sender.sendMessage(HEAD+"Permission added!");
						grp.saveToFile();
						return true;
					 }
					if(arg[2].equalsIgnoreCase("remove")){
						grp.removePermission(arg[3]);
						sender.sendMessage(HEAD+"Permission removed!");
						grp.saveToFile();
						return true;
					 }
				}catch(Exception e){
					sender.sendMessage(HEAD+"§c"+e.getMessage());
					return true;
				}
			 }
			 // Unlike the group form, an unknown user is refused rather than created.
			 if(arg[0].equalsIgnoreCase("user")&&sender.hasPermission("instaperms.user.permission")){
					User user = UserManager.loadUserFromName(arg[1]);
					if(user==null){
						 sender.sendMessage(HEAD+"§cUser dosn't exsist!");
						 return true;
					}
					try{	
						if(arg[2].equalsIgnoreCase("add")){
							user.addPermission(arg[3]);
							sender.sendMessage(HEAD+"Permission added!");
							user.saveToFile();
							return true;
						 }
						if(arg[2].equalsIgnoreCase("remove")){
							user.removePermission(arg[3]);
							sender.sendMessage(HEAD+"Permission removed!");
							user.saveToFile();
							return true;
						 }
					}catch(Exception e){
						sender.sendMessage(HEAD+"§c"+e.getMessage());
						return true;
					}
				 }
		 }
		 if(arg.length==5){
			 // No permission is checked at this level. A missing group is only built here, and it
			 // is registered just inside a subcommand whose node the sender holds.
			 if(arg[0].equalsIgnoreCase("group")){
				Group grp = GroupManager.getGroup(arg[1]);
				boolean mark = false;
				if(grp==null){
					mark = true;
					grp = new Group(arg[1]);
				} 
				try{	
					if(arg[2].equalsIgnoreCase("parent")&&sender.hasPermission("instaperms.group.parent")){
						try{
							if(mark)GroupManager.addGroup(grp);
						}catch(Exception e){
							e.printStackTrace();
						}
						if(arg[3].equalsIgnoreCase("add")){
							grp.addInherit(arg[4]);
							sender.sendMessage(HEAD+"Parent added!");
							grp.saveToFile();
							return true;
						 }
						if(arg[3].equalsIgnoreCase("remove")){
							grp.removeInherit(arg[4]);
							sender.sendMessage(HEAD+"Parent removed!");
							grp.saveToFile();
							return true;
						 }
					}
					// Sets the user's group to grp on "add". On "remove" the user moves to the
					// "default" group whatever grp is, though a new grp is still registered first.
					if(arg[2].equalsIgnoreCase("user")&&sender.hasPermission("instaperms.user.setgroup")){
						try{
							if(mark)GroupManager.addGroup(grp);
						}catch(Exception e){
							e.printStackTrace();
						}
						User user = UserManager.loadUserFromName(arg[4]);
						if(user==null){
							 sender.sendMessage(HEAD+"§cUser dosn't exsist!");
							 return true;
						}
						if(arg[3].equalsIgnoreCase("add")){
							user.setGroup(grp);
							sender.sendMessage(HEAD+"§cUser group set.");
							user.saveToFile();
							return true;
						}
						if(arg[3].equalsIgnoreCase("remove")){
							user.setGroup(GroupManager.getGroup("default"));
							sender.sendMessage(HEAD+"§cUser group set.");
							user.saveToFile();
							return true;
						}
					}
				}catch(Exception e){
					sender.sendMessage(HEAD+"§c"+e.getMessage());
					return true;
				}
			 }
			 // This form needs the target group to exist already; it never creates one. Only the
			 // word "set" acts, and anything else drops to help.
			 if(arg[0].equalsIgnoreCase("user")&&sender.hasPermission("instaperms.user.setgroup")){
				 User user = UserManager.loadUserFromName(arg[1]);
				 if(user==null){
					 sender.sendMessage(HEAD+"§cUser dosn't exsist!");
					 return true;
				 }
				 try{
					 if(arg[2].equalsIgnoreCase("group")){
						 Group group = GroupManager.getGroup(arg[4]);
						 if(group==null){
							 sender.sendMessage(HEAD+"§cGroup doesn't exist.");
							 return true;
						 }
						 if(arg[3].equalsIgnoreCase("set")){
							 user.setGroup(group);
							 user.saveToFile();
							 sender.sendMessage(HEAD+"§cUser group set.");
							 return true;
						 }
					 }
				 }catch(Exception e){
					 sender.sendMessage(HEAD+"§c"+e.getMessage());
					 return true;
				 }
			 }
		 }
		 // Reached when nothing above returned, such as a wrong count, an unknown word or a
		 // missing node. Returning true keeps Bukkit from adding its own usage message.
		 sender.sendMessage(HEAD+"§3Commands:");
		 sender.sendMessage(HEAD+"§3/pex reload §7- Reloads users and Groups");
		 sender.sendMessage(HEAD+"§3/pex user <name> §7- Shows User-Info");
		 sender.sendMessage(HEAD+"§3/pex user <name> full §7- Shows more User-Info");
		 sender.sendMessage(HEAD+"§3/pex user <name> delete §- Resets an user to default.");
		 sender.sendMessage(HEAD+"§3/pex user <name> group set <group> §7- Changes group of User.");
		 sender.sendMessage(HEAD+"§3/pex user <name> add <permission> §7- Adds a permission to a user.");
		 sender.sendMessage(HEAD+"§3/pex user <name> remove <permission> §7- Removes a permission from a user.");
		 sender.sendMessage(HEAD+"§3/pex group <group> add <permission> §7- Adds a permission to a group.");
		 sender.sendMessage(HEAD+"§3/pex group <group> remove <permission> §7- Removes a permission from a group.");
		 sender.sendMessage(HEAD+"§3/pex group <group> §7- Shows group info.");
		 sender.sendMessage(HEAD+"§3/pex group <group> full §7- Shows more group info.");
		 sender.sendMessage(HEAD+"§3/pex group <group> delete §7- Deletes a group.");
		 sender.sendMessage(HEAD+"§3/pex group <group1> parent add <group2> §7- Lets group1 inherit permissions from group2.");
		 sender.sendMessage(HEAD+"§3/pex group <group1> parent remove <group2> §7- Removes parent.");
		 sender.sendMessage(HEAD+"§3/pex group <group> user add <name> §7- Changes group of user.");
		 sender.sendMessage(HEAD+"§3/pex group <group> user remove <user> §7- Changes group of user to default group.");
		 return true;
	}

}
