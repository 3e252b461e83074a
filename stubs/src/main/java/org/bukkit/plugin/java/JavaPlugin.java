// Stand-in for the host game server API (not the real one): only the members RegionForSale and the stand-in console call.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/** a plugin gets its server, description, data folder plugins/<name>/ and logger before its constructor body runs */
public abstract class JavaPlugin implements Plugin {
	private static PluginDescriptionFile next;
	private final Server server;
	private final PluginDescriptionFile description;
	private final File dataFolder;
	private final Logger logger;
	private boolean enabled;

	/** the server names the plugin it is about to construct */
	public static void prepare(PluginDescriptionFile description) {
		next = description;
	}

	public JavaPlugin() {
		server = Bukkit.getServer();
		description = next;
		dataFolder = new File(server.getRoot(), "plugins/" + description.getName());
		logger = server.createLogger(description.getName());
	}

	public Server getServer() {
		return server;
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public String getName() {
		return description.getName();
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public Logger getLogger() {
		return logger;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		if (this.enabled == enabled)
			return;
		this.enabled = enabled;
		logger.info((enabled ? "Enabling " : "Disabling ") + description.getFullName());
		if (enabled)
			onEnable();
		else
			onDisable();
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
