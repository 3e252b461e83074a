package me.pelmelix.regionforsale;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Asks the server's own permissions for the nodes "regionforsale.<node>".
 */
public class PermissionHandler {

	/**
	 * The console has every node; a player needs "regionforsale.<node>", e.g. "regionforsale.buy.r1"
	 * for the node "buy.r1".
	 */
	public boolean playerHasPermission(CommandSender sender, String node) {
		if (!(sender instanceof Player))
			return true;
		return sender.hasPermission("regionforsale." + node);
	}

	/**
	 * A player is in the max-regions group only if "regionforsale.group.<group>" is set for him and
	 * true, so an op isn't in every group.
	 */
	public boolean playerIsInMaxRegionsGroup(Player player, String group) {
		String node = "regionforsale.group." + group;
		return player.isPermissionSet(node) && player.hasPermission(node);
	}
}
