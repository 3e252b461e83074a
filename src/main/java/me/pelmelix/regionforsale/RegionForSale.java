/*
 * Acts as the plugin's hub: the constructor builds every handler and manager with a back-reference
 * to this plugin, and the getters let them reach each other. onEnable stops at the first missing
 * dependency, first WorldGuard and then a Vault economy, before it registers the three listeners,
 * loads commands and runs load(). load() reads config, economy, regions and the debt collector in
 * that order, then schedules the debt collector as a repeating task. onDisable and reload cancel
 * that task and save first. Per-player state lives in the player-vars map, which is filled on
 * first access and emptied per player on quit.
 */
package me.pelmelix.regionforsale;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

import java.util.HashMap;
import java.util.logging.Level;

import me.pelmelix.regionforsale.listeners.BlockListener;
import me.pelmelix.regionforsale.listeners.PlayerListener;
import me.pelmelix.regionforsale.listeners.WorldListener;
import me.pelmelix.regionforsale.regions.RfsGlobalRegionManager;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * main plugin class<br>
 * - handles events concerning plugin itself<br>
 * - registers all listeners<br>
 * - creates objects
 * 
 */
public class RegionForSale extends JavaPlugin {
	// handlers
	private WorldGuardPlugin worldGuard;
	/**
	 * Not final because it is only assigned in setupEconomy, once a Vault economy provider is
	 * found; until then it is null.
	 */
	private EconomyHandler econ;
	private final ConfigHandler config;
	private final OutputHandler logger;
	private final PermissionHandler perms;
	private final RfsGlobalRegionManager globalRegionManager;
	private final CommandHandler commandHandler;
	private final Gardener gardener;
	private final DebtCollector debtCollector;
	// object lists
	private HashMap<Player, PlayerVars> playerVars = new HashMap<Player, PlayerVars>();

	public RegionForSale() {
		logger = new OutputHandler(this);
		config = new ConfigHandler(this);
		perms = new PermissionHandler();
		globalRegionManager = new RfsGlobalRegionManager(this);
		commandHandler = new CommandHandler(this);
		gardener = new Gardener(this);
		debtCollector = new DebtCollector(this);
	}

	@Override
	public void onEnable() {
		// The lookup is by plugin name and returns null when WorldGuard is not installed; the
		// instanceof test also rejects any other plugin under that name.
		Plugin plugin = getServer().getPluginManager().getPlugin("WorldGuard");
		/* check for WorldGuard */
		if (plugin != null && plugin instanceof WorldGuardPlugin) {
			worldGuard = (WorldGuardPlugin) plugin;
		} else {
			logger.outputToConsole(Level.SEVERE,
					"WorldGuard not found - Disabling RegionForSale!");
			// Returning right after disabling means no listener is registered and load() never
			// runs.
			getServer().getPluginManager().disablePlugin(this);
			return;
		}
		/* check that economy exists */
		if (!setupEconomy()) {
			logger.outputToConsole(
					Level.SEVERE,
					"Disabled due to no Vault dependency found! Do you have an economy plugin?");
			getServer().getPluginManager().disablePlugin(this);
			return;
		}
		/* register listeners */
		getServer().getPluginManager()
				.registerEvents(new BlockListener(this), this);
		getServer().getPluginManager().registerEvents(new WorldListener(this),
				this);
		getServer().getPluginManager().registerEvents(
				new PlayerListener(this),
				this);
		commandHandler.load();
		/* do startup-stuff */
		load();
	}

	@Override
	public void onDisable() {
		unload();
		config.setLastOnline();
	}

	/**
	 * Shared by onEnable and reload. Config is loaded before the economy and region objects, and
	 * the debt collector is only scheduled after everything else has loaded.
	 */
	private void load() {
		/* loaded at startup and reload as lowest-level services */
		config.load();
		econ.load();
		/* load functional objects */
		globalRegionManager.load();
		debtCollector.load();
		/* do this stuff last */
		int updateInterval = config.getGeneralConfigInt("intervals.update");
		// Zero or negative intervals are raised to 1 with a warning, so the repeat period is never
		// zero or negative.
		if (updateInterval <= 0) {
			updateInterval = 1;
			logger.outputToConsole(Level.WARNING,
					"The update-interval mustn't be smaller than 1!");
		}
		// The interval is in minutes and is converted to server ticks at 20 per second; e.g. 5
		// gives 5 * 60 * 20 = 6000 ticks. The first run comes after 100 ticks (5 seconds), and the
		// task runs off the main server thread.
		this.getServer()
				.getScheduler()
				.scheduleAsyncRepeatingTask(this, debtCollector, 100,
						updateInterval * 60 * 20);
	}

	private void unload() {
		// Cancelling all of this plugin's tasks stops the debt collector before saving, and on
		// reload it keeps load() from adding a second copy of the repeating task.
		getServer().getScheduler().cancelTasks(this);
		save();
	}

	public void save() {
		globalRegionManager.save();
		config.save();
	}

	/**
	 * unload() saves regions and config before load() reads them again, so changes made while
	 * running are written first.
	 */
	public void reload() {
		unload();
		load();
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd,
			String commandLabel, String[] args) {
		return commandHandler.onCommand(sender, cmd, commandLabel, args);
	}

	/**
	 * Returns true only when Vault has registered an Economy service and its provider is non-null;
	 * econ is only created in that case.
	 */
	private boolean setupEconomy() {
		RegisteredServiceProvider<Economy> economyProvider = getServer()
				.getServicesManager().getRegistration(Economy.class);
		Economy economy = null;

		if (economyProvider != null) {
			economy = economyProvider.getProvider();
			econ = new EconomyHandler(this, economy);
		}
		return (economy != null);
	}

	public OutputHandler getOutputHandler() {
		return logger;
	}

	public ConfigHandler getConfigHandler() {
		return config;
	}

	public PermissionHandler getPermissionHandler() {
		return perms;
	}

	public RfsGlobalRegionManager getGlobalRegionManager() {
		return globalRegionManager;
	}

	public DebtCollector getDebtCollector() {
		return debtCollector;
	}

	public WorldGuardPlugin getWorldGuard() {
		return worldGuard;
	}

	public EconomyHandler getEconomy() {
		return econ;
	}

	/**
	 * Returns the live map, not a copy; PlayerListener walks its values to find signs that are
	 * still waiting to be connected.
	 */
	public HashMap<Player, PlayerVars> getPlayerVars() {
		return playerVars;
	}

	/**
	 * gets the player-vars for the given player<br>
	 * if no player-vars exist, a new object will be created
	 */
	public PlayerVars getPlayerVars(Player player) {
		// Creates the vars lazily, so any player gets an entry on first use.
		if (!playerVars.containsKey(player))
			playerVars.put(player, new PlayerVars(player));
		return playerVars.get(player);
	}

	public void deleteVarsForPlayer(Player player) {
		playerVars.remove(player);
	}

	/**
	 * gets the sign-tag
	 * 
	 * @return sign-tag as string
	 */
	public String getSignTag() {
		return config.getGeneralConfigString("sign-tag");
	}

	/**
	 * checks if the given block is a sign and correctly defined
	 * 
	 * @param block
	 *            the block to check
	 * @return true if the given block is a sign carrying the sign-tag
	 */
	public boolean isSign(Block block) {
		// Only these two materials pass; the cast to Sign below relies on this check.
		if (block.getType() != Material.SIGN_POST
				&& block.getType() != Material.WALL_SIGN)
			return false;
		// The first line must equal the configured tag exactly, case included.
		return ((Sign) block.getState()).getLine(0).equals(getSignTag());
	}

	public Gardener getGardener() {
		return gardener;
	}
}
