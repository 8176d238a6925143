package perms.roboalex2.main;

import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.permissions.PermissibleBase;
import org.bukkit.permissions.ServerOperator;

import perms.roboalex2.users.UserManager;

public class CostumPermissable extends PermissibleBase {

	private String uuid;
	/**
	 * Names that already matched a regex permission. They stay until clearCache.
	 */
	private HashSet<String> permissions = new HashSet<String>(); // More or less Cache for permissions

	public CostumPermissable(ServerOperator opable, String uuid) {
		super(opable);
		this.uuid = uuid;
	}

	@Override
	public boolean hasPermission(String inName) {
		// Normal Bukkit resolution is tried first. Regex matching is only the fallback.
		if (super.hasPermission(inName)) {
			return true;
		} else {
			// A permission set to false (a "-" permission) is not granted again by a regex
			if (isPermissionSet(inName)) {
				return false;
			}
			if (permissions.contains(inName)) {
				return true;
			} else {
				return compileRegex(inName);
			}
		}

	}

	/**
	 * Compicates all regex permissions and caches the permission when it matches
	 * 
	 * @param input
	 *            Permission to be compared to all regex permissions
	 * @return true if it gets a match with regex permission else false
	 */
	public boolean compileRegex(String input) {
		try {
			for (String perm : UserManager.getUser(uuid).getPermissions()) {
					// Every stored permission is treated as an anchored regex, compared in lower
					// case. For example, "worldedit.*" matches "WorldEdit.wand".
					Pattern expression = Pattern.compile("^" + perm.toLowerCase() + "$");
					Matcher matcher = expression.matcher(input.toLowerCase());
					// With ^ and $ in the pattern, find() only succeeds on a full match.
					if (matcher.find()) {
						// Cached with the caller's casing. A differently cased request misses the
						// cache and runs the regex again.
						permissions.add(input);
						return true;
					}
			}
		} catch (Exception e) {}
		return false;
	}

	/**
	 * Clears cache for regex permissions
	 */
	public void clearCache() {
		permissions.clear();
	}
}
