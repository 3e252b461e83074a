// Stand-in for the host game server API (not the real one): only the members RegionForSale and the stand-in console call.
package org.bukkit.command.defaults;

import org.bukkit.command.Command;

public class PluginsCommand extends Command {
	public PluginsCommand(String name) {
		super(name);
	}
}
