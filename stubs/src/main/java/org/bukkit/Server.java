// Stand-in for the host game server API (not the real one): only the members RegionForSale and the stand-in console call.
package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

/** the host: worlds, online players, plugins, services and the scheduler; prints to one stream */
public class Server {
	private final File root;
	private final PrintStream out;
	private final List<World> worlds = new ArrayList<World>();
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final Logger logger;

	public Server(File root, PrintStream out) {
		this.root = root;
		this.out = out;
		logger = createLogger(null);
	}

	public File getRoot() {
		return root;
	}

	/** log lines print as "[LEVEL] [name] text"; FINE and finer stay hidden */
	public Logger createLogger(String name) {
		Logger log = Logger.getAnonymousLogger();
		log.setUseParentHandlers(false);
		log.setLevel(Level.INFO);
		log.addHandler(new Handler() {
			public void publish(LogRecord record) {
				if (!isLoggable(record))
					return;
				out.println("[" + record.getLevel() + "] " + (name == null ? "" : "[" + name + "] ")
						+ ChatColor.stripColor(record.getMessage()));
				if (record.getThrown() != null)
					record.getThrown().printStackTrace(out);
			}

			public void flush() {
			}

			public void close() {
			}
		});
		return log;
	}

	public Logger getLogger() {
		return logger;
	}

	public List<World> getWorlds() {
		return worlds;
	}

	/** by name, ignoring case; null if there is none */
	public World getWorld(String name) {
		for (World world : worlds)
			if (world.getName().equalsIgnoreCase(name))
				return world;
		return null;
	}

	/** an online player by name, ignoring case; null if offline */
	public Player getPlayer(String name) {
		return name == null ? null : players.get(name.toLowerCase());
	}

	public Map<String, Player> getOnlinePlayerMap() {
		return players;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}
}
