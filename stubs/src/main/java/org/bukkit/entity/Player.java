// Stand-in for the host game server API (not the real one): only the members RegionForSale and the stand-in console call.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

/** an online player; an op has every permission, others the nodes set for them */
public class Player implements CommandSender {
	private final String name;
	private final boolean op;
	private final PrintStream out;
	private final Map<String, Boolean> permissions = new HashMap<String, Boolean>();
	private Location location;

	public Player(String name, boolean op, Location location, PrintStream out) {
		this.name = name;
		this.op = op;
		this.location = location;
		this.out = out;
	}

	public String getName() {
		return name;
	}

	public void sendMessage(String message) {
		out.println("[to " + name + "] " + ChatColor.stripColor(message));
	}

	public boolean hasPermission(String node) {
		return op || permissions.getOrDefault(node, false);
	}

	public boolean isPermissionSet(String node) {
		return permissions.containsKey(node);
	}

	public void setPermission(String node, boolean value) {
		permissions.put(node, value);
	}

	public World getWorld() {
		return location.getWorld();
	}

	public Location getLocation() {
		return location;
	}

	public void teleport(Location location) {
		this.location = location;
	}
}
