// Stand-in for the host game server API (not the real one): only the members RegionForSale and the stand-in console call.
package org.bukkit.command;

import java.io.PrintStream;

import org.bukkit.ChatColor;

/** the console: every permission, messages printed without colour codes */
public class ConsoleCommandSender implements CommandSender {
	private final PrintStream out;

	public ConsoleCommandSender(PrintStream out) {
		this.out = out;
	}

	public void sendMessage(String message) {
		out.println(ChatColor.stripColor(message));
	}

	public String getName() {
		return "CONSOLE";
	}

	public boolean hasPermission(String node) {
		return true;
	}

	public boolean isPermissionSet(String node) {
		return true;
	}
}
