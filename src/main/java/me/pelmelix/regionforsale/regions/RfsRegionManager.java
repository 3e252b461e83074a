package me.pelmelix.regionforsale.regions;

import com.sk89q.worldguard.domains.DefaultDomain;
import com.sk89q.worldguard.protection.databases.ProtectionDatabaseException;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import me.pelmelix.regionforsale.ConfigHandler;
import me.pelmelix.regionforsale.OutputHandler;
import me.pelmelix.regionforsale.PermissionHandler;
import me.pelmelix.regionforsale.PlayerVars;
import me.pelmelix.regionforsale.RegionForSale;
import me.pelmelix.regionforsale.WorldConfigs;
import me.pelmelix.regionforsale.exceptions.NotASignExeption;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/**
 * Manages the tradeable and parent regions of one world. The signs map is a reverse index from
 * sign block to region. It must stay in step with each region's own sign list, which is why
 * addSign, removeSign and removeRegion update both.
 */
public class RfsRegionManager {
	
	// global vars 
	private RegionForSale plugin;
	private OutputHandler logger;
	private PermissionHandler perms;
	private World world;
	private RegionManager worldGuardRegionManager;
	
	// representation of /plugins/RegionForSale/[world_name]
	private DefaultRegion defaults;
	/**
	 * Keyed by the WorldGuard region, so isTradeableRegion and createTradeableRegion find an entry
	 * only for that same ProtectedRegion key.
	 */
	private HashMap<ProtectedRegion, TradeableRegion> regions;
	private HashMap<ProtectedRegion, ParentRegion> parentRegions;
	private HashMap<Block, TradeableRegion> signs;
	
	/**
	 * Creates an instance of this class. And set all global vars.
	 * @param plugin
	 * @param world The region's world to manage
	 */
	public RfsRegionManager(RegionForSale plugin, World world) {
		
		// init global vars
		regions = new HashMap<>();
		parentRegions = new HashMap<>();
		signs = new HashMap<>();
		this.plugin = plugin;
		this.logger = plugin.getOutputHandler();
		this.perms = plugin.getPermissionHandler();
		this.world = world;
		// WorldGuard's region manager for this world. Config names are resolved through it, and
		// parent lists are built from its overlap queries.
		worldGuardRegionManager = this.plugin.getWorldGuard().getGlobalRegionManager().get(world);
		
	}
	
	/**
	 * Loads all settings from config and the regions into this class.
	 */
	public void load() {
		
		// clear old
		signs.clear();
		parentRegions.clear();
		
		// createTradeableRegion hands the defaults field to every region it creates, so the
		// defaults must already hold this world's values when the regions are built.
		loadDefaultRegionSettings(); // Must be called before loadRegions()
		loadRegions();
		// regions kept from an earlier load get this load's defaults and parents; those that
		// loadRegions removed from 'regions.yml' go
		FileConfiguration regionsCfg = plugin.getConfigHandler().getWorldConfigs(world).getRegionsConfig();
		for (Iterator<TradeableRegion> it = regions.values().iterator(); it.hasNext();) {
			TradeableRegion region = it.next();
			if (!regionsCfg.isConfigurationSection(region.getName())) {
				it.remove();
				continue;
			}
			region.setDefaults(defaults);
			updateParentRegionList(region);
		}
		
	}
	
	/**
	 * Works on a clone of the global defaults, so this world's overrides change only this world. A
	 * key missing from main.yml keeps the global value.
	 */
	private void loadDefaultRegionSettings() {
		
		// get the global default-settings and clone them
		defaults = (DefaultRegion) plugin.getGlobalRegionManager().getDefaultRegionSettings().clone();
		
		// open the 'main.yml' for this world
		ConfigHandler cfgHandler = plugin.getConfigHandler();
		FileConfiguration defaultsCfg = cfgHandler.getWorldConfigs(world).getWorldMainConfig();
		
		// and overwrite all global values with the configured
		if (ConfigHandler.getString(defaultsCfg, "economic-settings.unit-type") != null)
			if (RfsGlobalRegionManager.isValidUnitType(ConfigHandler.getString(defaultsCfg, "economic-settings.unit-type"))) {
				defaults.setUnitType(RfsGlobalRegionManager.getUnitType(ConfigHandler.getString(defaultsCfg, "economic-settings.unit-type")));
			} else 
				logger.outputToConsole(Level.WARNING, "The default unit-type for world '"+world.getName()+"' contains an invalid value" +
						"  -> type will be inherited");
		if (ConfigHandler.getDouble(defaultsCfg, "economic-settings.costs-per-unit.buying-price") != null)
			defaults.setBuyingPricePerUnit(ConfigHandler.getDouble(defaultsCfg, "economic-settings.costs-per-unit.buying-price"));
		if (ConfigHandler.getDouble(defaultsCfg, "economic-settings.costs-per-unit.selling-price") != null)
			defaults.setSellingPricePerUnit(ConfigHandler.getDouble(defaultsCfg, "economic-settings.costs-per-unit.selling-price"));
		if (ConfigHandler.getDouble(defaultsCfg, "economic-settings.costs-per-unit.taxes") != null)
			defaults.setTaxesPerUnit(ConfigHandler.getDouble(defaultsCfg, "economic-settings.costs-per-unit.taxes"));
		if (ConfigHandler.getDouble(defaultsCfg, "economic-settings.costs-per-unit.rent") != null)
			defaults.setRentPerUnit(ConfigHandler.getDouble(defaultsCfg, "economic-settings.costs-per-unit.rent"));
		if (ConfigHandler.getBoolean(defaultsCfg, "economic-settings.buyable") != null)
			defaults.setIsBuyable(ConfigHandler.getBoolean(defaultsCfg, "economic-settings.buyable"));
		if (ConfigHandler.getBoolean(defaultsCfg, "economic-settings.rentable") != null)
			defaults.setIsRentable(ConfigHandler.getBoolean(defaultsCfg, "economic-settings.rentable"));
		if (ConfigHandler.getBoolean(defaultsCfg, "permissions.permission-required-buy") != null)
			defaults.setIsPermissionRequiredBuy(ConfigHandler.getBoolean(defaultsCfg, "permissions.permission-required-buy"));
		if (ConfigHandler.getBoolean(defaultsCfg, "permissions.permission-required-rent") != null)
			defaults.setIsPermissionRequiredRent(ConfigHandler.getBoolean(defaultsCfg, "permissions.permission-required-rent"));
		if (ConfigHandler.getInt(defaultsCfg, "permissions.max-regions-per-player") != null)
			defaults.setMaxRegionsPerPlayer(ConfigHandler.getInt(defaultsCfg, "permissions.max-regions-per-player"));
		
		// set max-regions-per-player-groups
		HashMap<String, Integer> maxRegionsGroups = defaults.getMaxRegionsPerPlayerGroups();
		// Group limits found here are added to, or replace, the groups already in the defaults
		// map. This map is not cleared first, unlike loadBasicRegionSettings.
		if (defaultsCfg.isConfigurationSection("permissions.max-regions-per-player-groups")) {
			ConfigurationSection groupsCfg = defaultsCfg.getConfigurationSection("permissions.max-regions-per-player-groups");
			for (String group: groupsCfg.getKeys(false)) {
				if (groupsCfg.isInt(group))
					maxRegionsGroups.put(group, groupsCfg.getInt(group));
				else
					logger.outputToConsole(Level.WARNING, "Default: The max-regions-group '"+group+"' contains an invalid value" +
							"  -> removed");
			}
		}
	}
	
	/**
	 * Loads only the (default) basic settings from a config section.<br>
	 * This works for global and regional data:<br>
	 * If the region is a TradeableRegion so the global values replace missing local values.<br>
	 * others only region specific values will be loaded -> all other will be null
	 * 
	 * @param cfg ConfigSection of the region (or parent-region)
	 * @param region DefaultRegion The default / parent / tradeable region
	 */
	private void loadBasicRegionSettings(ConfigurationSection cfg, DefaultRegion region) {
		
		// unit-type
		String unitTypeString = ConfigHandler.getString(cfg, "economic-settings.unit-type");
		if (unitTypeString != null) {
			if (RfsGlobalRegionManager.isValidUnitType(unitTypeString))
				region.setUnitType(RfsGlobalRegionManager.getUnitType(unitTypeString));
			else {
				// TradeableRegion is tested first, and anything that is neither tradeable nor
				// parent is reported as the world default. The same order is used for the group
				// warning below.
				if (region instanceof TradeableRegion) // TradeableRegion without PR
					logger.outputToConsole(Level.WARNING, "The unit-type for region '"+((ExistingRegion) region).getName()+"' contains an invalid value" +
							"  -> type will be inherited");
				else if (region instanceof ParentRegion)
					logger.outputToConsole(Level.WARNING, "The unit-type for parent-region '"+((ExistingRegion) region).getName()+"' contains an invalid value" +
							"  -> type will be inherited");
				else
					logger.outputToConsole(Level.WARNING, "The default unit-type for world '"+world.getName()+"' contains an invalid value" +
							"  -> type will be inherited");
			}
		}
		
		// buying-price
		if (ConfigHandler.getDouble(cfg, "economic-settings.costs-per-unit.buying-price") != null)
			region.setBuyingPricePerUnit(ConfigHandler.getDouble(cfg, "economic-settings.costs-per-unit.buying-price"));
		
		// selling-price
		if (ConfigHandler.getDouble(cfg, "economic-settings.costs-per-unit.selling-price") != null)
			region.setSellingPricePerUnit(ConfigHandler.getDouble(cfg, "economic-settings.costs-per-unit.selling-price"));
		
		// taxes
		if (ConfigHandler.getDouble(cfg, "economic-settings.costs-per-unit.taxes") != null)
			region.setTaxesPerUnit(ConfigHandler.getDouble(cfg, "economic-settings.costs-per-unit.taxes"));

		// rent
		if (ConfigHandler.getDouble(cfg, "economic-settings.costs-per-unit.rent") != null)
			region.setRentPerUnit(ConfigHandler.getDouble(cfg, "economic-settings.costs-per-unit.rent"));
		
		// things as buyable or rentable
		if (ConfigHandler.getBoolean(cfg, "economic-settings.buyable") != null)
			region.setIsBuyable(ConfigHandler.getBoolean(cfg, "economic-settings.buyable"));
		if (ConfigHandler.getBoolean(cfg, "economic-settings.rentable") != null)
			region.setIsRentable(ConfigHandler.getBoolean(cfg, "economic-settings.rentable"));
		if (ConfigHandler.getBoolean(cfg, "permissions.permission-required-buy") != null)
			region.setIsPermissionRequiredBuy(ConfigHandler.getBoolean(cfg, "permissions.permission-required-buy"));
		if (ConfigHandler.getBoolean(cfg, "permissions.permission-required-rent") != null)
			region.setIsPermissionRequiredRent(ConfigHandler.getBoolean(cfg, "permissions.permission-required-rent"));

		// max-regions-per-player
		if (ConfigHandler.getInt(cfg, "permissions.max-regions-per-player") != null)
			region.setMaxRegionsPerPlayer(ConfigHandler.getInt(cfg, "permissions.max-regions-per-player"));
		
		// region-specific things
		if (ConfigHandler.getBoolean(cfg, "region-rebuilding.auto-rebuild") != null)
			region.setAutoRebuild(ConfigHandler.getBoolean(cfg, "region-rebuilding.auto-rebuild"));
		if (ConfigHandler.getInt(cfg, "region-rebuilding.block-id") != null)
			region.setRebuildBlockId(ConfigHandler.getInt(cfg, "region-rebuilding.block-id"));
		if (ConfigHandler.getString(cfg, "region-rebuilding.rebuildPlus-operations") != null)
			region.setRebuildPlusOperations(ConfigHandler.getString(cfg, "region-rebuilding.rebuildPlus-operations"));
		
		// set max-regions-per-player-groups
		if (cfg.isConfigurationSection("permissions.max-regions-per-player-groups")) {
			// clear old values (excluding global defaults)
			HashMap<String, Integer> maxRegionsGroups = region.getMaxRegionsPerPlayerGroups();
			// A region that lists its own groups drops the ones it already held, so only the
			// groups in its section apply to it.
			maxRegionsGroups.clear();
			
			ConfigurationSection groupsCfg = cfg.getConfigurationSection("permissions.max-regions-per-player-groups");
			for (String group: groupsCfg.getKeys(false)) {
				if (groupsCfg.isInt(group)) {
					maxRegionsGroups.put(group, groupsCfg.getInt(group));
				} else {
					StringBuilder str = new StringBuilder();
					if (region instanceof TradeableRegion)
						str.append("Region '").append(((ExistingRegion) region).getName()).append("'");
					else if (region instanceof ParentRegion)
						str.append("Parent-region '").append(((ExistingRegion) region).getName()).append("'");
					else
						str.append("Default");
					logger.outputToConsole(Level.WARNING, str.append(": The value for max-regions-group '"+group+"' is invalid" +
							"  -> removed").toString());
				}
			}
		}
	}
	
	/**
	 * Saves all set values in a config section 
	 * @param cfg ConfigurationSection: The section to save in
	 * @param region DefaultRegion: The region to save
	 */
	private void saveBasicRegionSettings(ConfigurationSection cfg, DefaultRegion region) {
		
		// Every field is written as it stands. In Bukkit, setting a path to null removes it, so
		// unset values are left out and load as null again.
		cfg.set("economic-settings.unit-type", RfsGlobalRegionManager.unitTypeToString(region.getUnitType()));
		cfg.set("economic-settings.costs-per-unit.buying-price", region.getBuyingPricePerUnit());
		cfg.set("economic-settings.costs-per-unit.selling-price", region.getSellingPricePerUnit());
		cfg.set("economic-settings.costs-per-unit.taxes", region.getTaxesPerUnit());
		cfg.set("economic-settings.costs-per-unit.rent", region.getRentPerUnit());
		cfg.set("economic-settings.buyable", region.isBuyable());
		cfg.set("economic-settings.rentable", region.isRentable());
		cfg.set("permissions.permission-required-buy", region.isPermissionRequiredBuy());
		cfg.set("permissions.permission-required-rent", region.isPermissionRequiredRent());
		cfg.set("permissions.max-regions-per-player", region.getMaxRegionsPerPlayer());
		cfg.set("region-rebuilding.auto-rebuild", region.getAutoRebuild());
		cfg.set("region-rebuilding.block-id", region.getRebuildBlockId());
		cfg.set("region-rebuilding.rebuildPlus-operations", region.getRebuildPlusOperations());
		// Each group becomes its own key under max-regions-per-player-groups. This matches the
		// getKeys(false) loop in loadBasicRegionSettings.
		for (Map.Entry<String, Integer> entry: region.getMaxRegionsPerPlayerGroups().entrySet()) {
			cfg.set("permissions.max-regions-per-player-groups."+entry.getKey(), entry.getValue());
		}
	}
	
	/**
	 * Loads the regions from 'regions.yml' and 'parent-regions.yml'
	 */
	private void loadRegions() {
		
		logger = plugin.getOutputHandler();
		logger.outputToConsole("Loading regions for world '"+world.getName()+"'...");

		WorldConfigs configs = plugin.getConfigHandler().getWorldConfigs(world);
		
		// load parent-regions
		// open 'parent-regions.yml'
		FileConfiguration config = configs.getParentRegionsConfig();
		
		// for each parent-region
		for (Iterator<String> it = config.getKeys(false).iterator(); it.hasNext();) {
			String parentRegionName = it.next(); // next region name
			if (config.isConfigurationSection(parentRegionName)) { // to be sure, it is a section
				if (worldGuardRegionManager.getRegion(parentRegionName) != null) { // check if it is a region
					// parent-region and loop-vars
					ProtectedRegion worldGuardRegion;
					ParentRegion parent;
					ConfigurationSection cfg;
					
					// add it to the regions specified as 'parent'
					worldGuardRegion = worldGuardRegionManager.getRegion(parentRegionName);
					parent = new ParentRegion(worldGuardRegion, this);
					cfg = config.getConfigurationSection(parentRegionName);
					
					logger.outputToConsole(Level.FINER, "Loading parent-region '"+worldGuardRegion.getId()+"' ..");
					
					// load settings
					loadBasicRegionSettings(cfg, parent);
					//// load priority (only in ParentRegion)
					if (cfg.isSet("info.priority") && cfg.isInt("info.priority"))
						parent.setPriority(cfg.getInt("info.priority"), false);
					
					parentRegions.put(worldGuardRegion, parent);
					
				} else { // remove the section because the parent-region doesn't exist in WorldGuard
					// An entry whose WorldGuard region no longer exists is dropped from the loaded
					// configuration and never enters parentRegions.
					config.set(parentRegionName, null);
					logger.outputToConsole(Level.WARNING, "Parent-region '"+parentRegionName+"' isn't a WorldGuardRegion (anymore)" +
							"  -> removed");
				}
			} else { // remove the section because it isn't valid
				config.set(parentRegionName, null);
				logger.outputToConsole(Level.WARNING, "Parent-region '"+parentRegionName+"' isn't valid" +
						"  -> removed");
			}
		}

		// load tradeable-regions
		// open 'regions.yml'
		config = configs.getRegionsConfig();
		
		// for each region
		for (Iterator<String> it = config.getKeys(false).iterator(); it.hasNext();) {
			String key = it.next(); // next region name
			if (config.isConfigurationSection(key)) { // to be sure, it is a section
				if (worldGuardRegionManager.getRegion(key) != null) { // check if it is a region
					// add the region into the hashMap
					ProtectedRegion worldGuardRegion = worldGuardRegionManager.getRegion(key);
					
					// A WorldGuard region can be a parent or tradeable, never both. If it is in
					// both files, the parent wins and the regions.yml entry is dropped.
					if (!parentRegions.containsKey(worldGuardRegion)) {
						logger.outputToConsole(Level.FINER, "Loading region '"+worldGuardRegion.getId()+"' ..");
						
						// Creating the region here, before its own settings are loaded, gives it
						// the world defaults and its parent list first. Values from its section
						// then override them.
						TradeableRegion region = createTradeableRegion(worldGuardRegion);
						ConfigurationSection cfg = config.getConfigurationSection(key);
						
						loadBasicRegionSettings(cfg, region);
						// tradeable-region-specific things
						if (cfg.isString("info.owner")) {
							region.setOwner(ConfigHandler.getString(cfg, "info.owner"));
							region.setLastWithdrawal(ConfigHandler.getLong(cfg, "info.last-withdrawal"));
							region.setIsBought(ConfigHandler.getBoolean(cfg, "info.is-bought"));
						}
						//// sign locations (Block handling)
						if (cfg.isSet("info.signs") && cfg.isList("info.signs")) {
							// This local list shadows the field, so the block-to-region map is
							// reached through this.signs.
							ArrayList<Block> signs = new ArrayList<>();
							List<String> signsAsStrings = cfg.getStringList("info.signs");
							for (String signAsString: signsAsStrings) {
								// Expects the "x, y, z" form that saveRegions writes, for example
								// "10, 64, -3" gives 10, 64 and -3.
								String[] coordinates = signAsString.split(", ", 4);
								
								int x;
								int y;
								int z;
								try {
									x = Integer.parseInt(coordinates[0]);
									y = Integer.parseInt(coordinates[1]);
									z = Integer.parseInt(coordinates[2]);
								} catch (NumberFormatException e) {
									logger.outputToConsole(Level.WARNING, "Region '"+ key + "': Cannot resolve sign-position '"+signAsString+"'" +
											"  -> removed");
									// A bad entry is skipped and left out of the region's list, so
									// the next save no longer writes it.
									continue;
								}
								Block block = world.getBlockAt(x, y, z);
								
								if (block.getType() == Material.SIGN_POST || block.getType() == Material.WALL_SIGN) {
									Sign sign = (Sign) block.getState();
									// Only signs whose first line equals the plugin's sign tag are
									// kept. A sign with any other first line is dropped.
									if (sign.getLine(0).equals(plugin.getSignTag())) {
										signs.add(block);
										this.signs.put(block, region);
										logger.outputToConsole(Level.FINEST, "Region '"+ key + "': Added sign at "+signAsString);
									} else
										logger.outputToConsole(Level.WARNING, "Region '"+ key + "': Sign at '"+signAsString+"' isn't tagged correctly" +
												"  -> removed");
								} else
									logger.outputToConsole(Level.WARNING, "Region '"+ key + "': Block at '"+signAsString+"' isn't a sign" +
											"  -> removed");
							}
							// The region's list is replaced only when info.signs is a list.
							// Otherwise the region keeps the list it was created with.
							region.setSigns(signs);
						}
						region.setGroundLevel(ConfigHandler.getInt(cfg, "info.ground-level"));
						
						regions.put(worldGuardRegion, region);
					} else { // remove the section because region is already declared as parent-region
						config.set(key, null);
						logger.outputToConsole(Level.WARNING, "Region '"+key+"' is already declared as parent-region" +
								"  -> removed");
					}
					
				} else { // remove the section because the region doesn't exist in WorldGuard
					config.set(key, null);
					logger.outputToConsole(Level.WARNING, "Region '"+key+"' isn't a WorldGuardRegion (anymore)" +
							"  -> removed");
				}
			} else { // remove the section because it isn't valid
				config.set(key, null);
				logger.outputToConsole(Level.WARNING, "Region '"+key+"' isn't valid" +
						"  -> removed");
			}
		}
	}
	
	/**
	 * Saves all region data to 'parent-regions.yml' and 'regions.yml'
	 * Must not be called before a load. Else matching data will be lost.
	 */
	public void saveRegions() {
		// save WG region's owner + members
		try {
			// WorldGuard stores owners and members itself. A failure here is only printed, and the
			// plugin's own files are still rebuilt.
			worldGuardRegionManager.save();
		} catch (ProtectionDatabaseException e) {
			e.printStackTrace();
		}
		
		WorldConfigs worldConfigs = plugin.getConfigHandler().getWorldConfigs(world);
		FileConfiguration parentsCfg = worldConfigs.getParentRegionsConfig();
		FileConfiguration regionsCfg = worldConfigs.getRegionsConfig();
		
		// save parent-regions
		ConfigHandler.clearFileConfiguration(parentsCfg); // clear the old content
		for (Map.Entry<ProtectedRegion, ParentRegion> entry: parentRegions.entrySet()) { // for each region
			ProtectedRegion key = entry.getKey();
			ParentRegion parentRegion = entry.getValue();
			
			// Sections are keyed by the WorldGuard id, which loadRegions looks up again by name.
			ConfigurationSection section = parentsCfg.createSection(key.getId()); // create a config section in the file
			saveBasicRegionSettings(section, parentRegion); // save region
			section.set("info.priority", parentRegion.getPriority()); // save priority (only in ParentRegion)
		}
		
		// save tradeable-regions
		ConfigHandler.clearFileConfiguration(regionsCfg); // clear the old content
		for (Map.Entry<ProtectedRegion, TradeableRegion> entry: regions.entrySet()) { // for each region
			ProtectedRegion key = entry.getKey();
			TradeableRegion region = entry.getValue();
			
			ConfigurationSection section = regionsCfg.createSection(key.getId()); // create a config section in the file
			saveBasicRegionSettings(section, region); // save region
			
			// tradeable-region-specific things
			//// sign locations (Blocks -> Array of Strings)
			List<String> signList = new ArrayList<>();
			for (Block sign: region.getSigns())
				signList.add(sign.getX()+", "+sign.getY()+", "+sign.getZ());
			section.set("info.signs", signList);
			section.set("info.ground-level", region.getGroundLevel());
			
			// save the owner info only if there is an owner
			if (region.getOwner() != null) {
				section.set("info.owner", region.getOwner());
				section.set("info.last-withdrawal", region.getLastWithdrawal());
				section.set("info.is-bought", region.isBought());
			}
		}
	}
	
	/**
	 * Gets the regions hashMap of this world.
	 * @return HashMap&lt;ProtectedRegion, TradeableRegion>
	 */
	public HashMap<ProtectedRegion, TradeableRegion> getRegions() {
		return regions;
	}
	
	/**
	 * Gets the parent-regions hashMap of this world.
	 * @return HashMap&lt;ProtectedRegion, ParentRegion>
	 */
	public HashMap<ProtectedRegion, ParentRegion> getParentRegions() {
		return parentRegions;
	}
	
	/**
	 * Gets the world of this regionManager
	 * @return World
	 */
	public World getWorld() {
		return world;
	}
	
	/**
	 * Gets the plugin.
	 * @return RegionForSale plugin
	 */
	RegionForSale getPlugin() {
		return plugin;
	}
	
	/**
	 * Creates a new TradeableRegion and registers it in this world. There will be NO sign created!
	 * @param worldGuardRegion ProtectedRegion: the Region to make a TradeableRegion from
	 * @return new TradeableRegion of this region; the existing one if it is already tradeable
	 */
	public TradeableRegion createTradeableRegion(ProtectedRegion worldGuardRegion) {
		// Calling this for a region that is already tradeable returns the registered instance
		// unchanged, so it is safe to call repeatedly.
		if (!isTradeableRegion(worldGuardRegion)) {
			TradeableRegion newRegion = new TradeableRegion(worldGuardRegion, this);
			
			// The defaults are set before the parent list is built and before the region is
			// registered.
			newRegion.setDefaults(defaults);
			updateParentRegionList(newRegion);
			
			regions.put(worldGuardRegion, newRegion);
			return newRegion;
		} else {
			return regions.get(worldGuardRegion);
		}
	}
	
	/**
	 * Creates a new ParentRegion and activates it for this world.
	 * @param regionName String: The name of the WorldGuardRegion
	 * @return ParentRegion: The new ParentRegion
	 */
	public ParentRegion addParentRegion(String regionName) {
		ProtectedRegion region = worldGuardRegionManager.getRegion(regionName);
		return addParentRegion(region);
	}
	
	/**
	 * Creates a new ParentRegion and activates it for this world.
	 * @param region ProtectedRegion: the WorldGuardRegion
	 * @return ParentRegion: The new ParentRegion; null if the region is null
	 */
	public ParentRegion addParentRegion(ProtectedRegion region) {
		if (region != null) {
			ParentRegion parent = new ParentRegion(region, this);
			
			parentRegions.put(region, parent);
			// A region still at WorldGuard's default priority 0 is moved to -1, below regions left
			// at 0. Any other priority is kept.
			if (region.getPriority() == 0)
				region.setPriority(-1);
			
			// update all parent-Lists of the registered regions
			for (TradeableRegion tRegion: regions.values()) {
				updateParentRegionList(tRegion);
			}
			
			return parent;
		}
		return null;
	}
	
	/**
	 * Generates the parent-list of a TradeableRegion.
	 * @param region TradeableRegion
	 */
	private void updateParentRegionList(TradeableRegion region) {
		// parent-regions order setup
		Iterator<ProtectedRegion> parentsIt = worldGuardRegionManager.getApplicableRegions(region.getWorldGuardRegion()).iterator();
		ArrayList<ParentRegion> parentRegionsForThis = new ArrayList<>();
		while (parentsIt.hasNext()) {
			ProtectedRegion parent = parentsIt.next();
			if (parent != region.getWorldGuardRegion() && parentRegions.containsKey(parent)) { // doesn't add itself to the parent-region-list
				parentRegionsForThis.add(parentRegions.get(parent));
			}
		}
		// Sorted by ParentRegion's natural order. getMaxRegionsInfo and countRegionsByPlayer walk
		// the list in this order, and the first parent with a limit wins.
		Collections.sort(parentRegionsForThis);
		region.setParentRegions(parentRegionsForThis);
	}
	
	/**
	 * Adds the block to the sign list of the region if it isn't registered yet
	 * and updates the sign.
	 * 
	 * @param region TradeableRegion to add the sign in
	 * @param signBlock Block to add into the sign list
	 * @return Returns 'true' if the sign was added, else false
	 * @throws NotASignExeption: if the block isn't a sign.
	 */
	boolean addSign(TradeableRegion region, Block signBlock) throws NotASignExeption {
		// A block already registered to any region is left unchanged and reported as not added.
		if (signs.containsKey(signBlock)) // if sign exists
			return false;
		
		if (signBlock.getType() == Material.SIGN_POST || signBlock.getType() == Material.WALL_SIGN) { // block is a sign
			// The block goes into both the reverse map and the region's list before the sign text
			// is updated.
			signs.put(signBlock, region);
			Sign sign = (Sign) signBlock.getState();
			region.getSigns().add(signBlock);
			region.updateSign(sign);
			return true;
		} else {
			throw new NotASignExeption();
		}
	}
	
	/**
	 * Removes a sign from a region.
	 * @param sign Block
	 * @return the affected TradeableRegion; null if sign isn't a sign of any region handled by this plugin
	 */
	public TradeableRegion removeSign(Block sign) {
		if (signs.containsKey(sign)) {
			// The region's own list is kept in step with the map. The return is null for blocks
			// not in the map.
			TradeableRegion region = signs.remove(sign);
			region.getSigns().remove(sign);
			return region;
		}
		return null;
	}
	
	/**
	 * Remove a TradeableRegion from this world.
	 * @param region TradeableRegion: the region to remove
	 * @return boolean: true on success; false if the region isn't declared
	 */
	public boolean removeRegion(TradeableRegion region) {
		ProtectedRegion wgRegion = region.getWorldGuardRegion();
		// HashMap.remove returns null for an unregistered region, so nothing below runs in that
		// case.
		if (regions.remove(wgRegion) != null) {
			logger.outputToConsole(Level.FINE, "Removing tradeable region '"+region.getName()+"' from world '"+region.getWorld().getName()+"'");
			// set owners and members to nobody
			wgRegion.setOwners(new DefaultDomain());
			wgRegion.setMembers(new DefaultDomain());
			// remove all signs
			for (Block block: region.getSigns()) {
				// Registered sign blocks are turned into air in the world as well as unregistered.
				block.setType(Material.AIR);
				signs.remove(block);
				logger.outputToConsole(Level.FINE, "Removed sign at ("+block.getX()+", "+block.getY()+", "+block.getZ()+") in world '"+block.getWorld().getName()+"'");
			}
			
			// get rid of focussed-region
			for (PlayerVars vars: plugin.getPlayerVars().values()) {
				// Compared by identity, so players who still have the removed instance focused
				// lose it.
				if (vars.getFocussedRegion() == region)
					vars.setFocussedRegion(null);
			}
			
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Remove a ParentRegion from this world.
	 * @param region
	 * @return boolean: true on success; false if the region isn't declared
	 */
	public boolean removeRegion(ParentRegion region) {
		if (parentRegions.remove(region.getWorldGuardRegion()) != null) {
			// remove it from the other region's parent-lists
			for (TradeableRegion tRegion: regions.values()) {
				// Only the parent lists are changed. A priority set by addParentRegion stays on
				// the WorldGuard region.
				tRegion.getParentRegions().remove(region);
			}
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Gets the region associated to the specified sign.
	 * @param sign
	 * @return instance of the TradeableRegion associated to the sign; may be null
	 */
	public TradeableRegion getRegion(Block sign) {
		return signs.get(sign);
	}
	
	/**
	 * Checks if the region is a TradeableRegion of this world.
	 * @param region
	 * @return If the region is a TradeableRegion
	 */
	public boolean isTradeableRegion(ProtectedRegion region) {
		return regions.containsKey(region);
	}
	
	/**
	 * Checks if the region is a ParentRegion of this world.
	 * @param region
	 * @return If the region is a ParentRegion
	 */
	public boolean isParentRegion(ProtectedRegion region) {
		return parentRegions.containsKey(region);
	}
	
	/**
	 * Checks if the block is a valid sign of this plugin.
	 * @param block Block
	 * @return Boolean: If the block is a valid sign
	 */
	public boolean isValidSign(Block block) {
		return plugin.isSign(block);
	}
	
	/**
	 * Returns the DefaultRegion instance of the specified region
	 * @param regionName String: The name of the region
	 * @return DefaultRegion; Null if no region found with the specified name
	 */
	public DefaultRegion getRegion(String regionName) {
		// Tradeable regions are searched before parent regions. loadRegions keeps a name from
		// being both.
		for (TradeableRegion region: regions.values())
			if (region.getName().equals(regionName))
				return region;
		for (ParentRegion parentRegion: parentRegions.values())
			if (parentRegion.getName().equals(regionName))
				return parentRegion;
		return null;
	}
	
	/**
	 * Gets an instance of {@link MaxRegionsInfo} for a player and a region.
	 * @param player Player trying to buy a region
	 * @return MaxRegionsInfo: the limit and the count of regions the player has
	 */
	public MaxRegionsInfo getMaxRegionsInfo(Player player, TradeableRegion region) {
		// check if the player has a limit specified for this region
		if (hasLimitDefined(region, player))
			return new MaxRegionsInfo(1, 0);
		
		/*
		 * Check the parent-regions in their sorted order.
		 * The first one with a limit for this player is used.
		 */
		for (ParentRegion parent: region.getParentRegions()) {
			
			/*
			 *  Normal groups will be checked first and so group-limits will overwrite any max-player-info.
			 *  (If one group would be granted 0 it returns it, no matter if there are some better groups)
			 */
			int playerCanMaxHave = -1;
			// Within one parent, the player's matching groups decide first. For example, if the
			// player is in groups set to 5 and 2, the limit is 5. If a matching group is set to 0
			// or below, the result is 0 at once.
			for (Map.Entry<String, Integer> entry: parent.getMaxRegionsPerPlayerGroups().entrySet()) {
				
				if (perms.playerIsInMaxRegionsGroup(player, entry.getKey())) {
					if (entry.getValue() <= 0) { // a limit of 0 or less allows no region
						return new MaxRegionsInfo(0, countRegionsByPlayer(player, parent));
					} else if (entry.getValue() > playerCanMaxHave)
						playerCanMaxHave = entry.getValue();
				}
			}
			// With no matching group, the parent's plain limit applies. If it is null, the next
			// parent in sorted order is tried.
			if (playerCanMaxHave > -1)
				return new MaxRegionsInfo(playerCanMaxHave, countRegionsByPlayer(player, parent));
			else if (parent.getMaxRegionsPerPlayer() != null) // regions overwrite inheriting of any number
				return new MaxRegionsInfo(parent.getMaxRegionsPerPlayer(), countRegionsByPlayer(player, parent));
		}
		
		// no parent-region was declared OR has defined any useful information for this player
		// so we check the defaults
		int playerCanMaxHave = -1;
		// The world defaults are used only when no parent gave a limit. Groups follow the same
		// rules as above and are counted across the whole world.
		for (Map.Entry<String, Integer> entry: defaults.getMaxRegionsPerPlayerGroups().entrySet()) {
			if (perms.playerIsInMaxRegionsGroup(player, entry.getKey())) {
				if (entry.getValue() <= 0) { // a limit of 0 or less allows no region
					return new MaxRegionsInfo(0, countRegionsByPlayer(player));
				} else if (entry.getValue() > playerCanMaxHave)
					playerCanMaxHave = entry.getValue();
			}
		}
		
		if (playerCanMaxHave > -1)
			return new MaxRegionsInfo(playerCanMaxHave, countRegionsByPlayer(player));
		else // regions overwrite inheriting of any number
			return new MaxRegionsInfo(defaults.getMaxRegionsPerPlayer(), countRegionsByPlayer(player));
	}
	
	/**
	 * Gets the count of all bought regions within the specified parent-region-area
	 * of this world.
	 * @param player The player that is asking
	 * @param boundary The parent-region as border
	 * @return Integer: the count of all regions a player has bought
	 */
	private int countRegionsByPlayer(Player player, ParentRegion boundary) {
		int playerHas = 0;
		
		// check each region if it is owned by player
		for (TradeableRegion loopedRegion: regions.values()) {
			// Owner names are compared ignoring case. A region with no owner never matches.
			if (player.getName().equalsIgnoreCase(loopedRegion.getOwner())) {
				// check that the region is inside the boundary
				if (loopedRegion.getParentRegions().contains(boundary)) {
					// check that player doesn't have a limit inside the parent-regions before the boundary
					// if it was specified it has been counted before so we don't want to search for it here.
					boolean has = true;
					
					// A region counts toward this boundary only if no limit applies to the player
					// before it. For example, with parents [A, B] and boundary B, a limit in A
					// means the region is counted under A, not B.
					if (hasLimitDefined(loopedRegion, player))
						has = false;
					else {
						for (ParentRegion parent: loopedRegion.getParentRegions()) {
							if (parent == boundary) // parent-regions after the boundary aren't checked
								break;
							if (hasLimitDefined(parent, player)) {
								has = false;
								break;
							}
						}
					}
						
					if (has) // if it hasn't before
						playerHas++;
				}
			}
		}
		
		return playerHas;
	}
	
	/**
	 * Gets the count of all bought regions within this world.
	 * @param player The player that is asking
	 * @return Integer: the count of all regions a player has bought
	 */
	private int countRegionsByPlayer(Player player) {
		int playerHas = 0;
		
		// check each region if it is owned by player
		for (TradeableRegion loopedRegion: regions.values()) {
			if (player.getName().equalsIgnoreCase(loopedRegion.getOwner())) {
				// check that player doesn't have a limit inside other parent-regions
				// if it was specified it has been counted before so we don't want to search for it here.
				boolean has = true;
				
				// For the world-wide count, any limit on the region or any of its parents excludes
				// it, because that limit's own count already covers it.
				if (hasLimitDefined(loopedRegion, player))
					has = false;
				else {
					for (ParentRegion parent: loopedRegion.getParentRegions()) {
						if (hasLimitDefined(parent, player)) {
							has = false;
							break;
						}
					}
				}
						
				if (has) // if it hasn't before
					playerHas++;
			}
		}
		
		return playerHas;
	}
	
	/**
	 * Checks if a specific region has an individual limit for a specific player.
	 * @param region DefaultRegion to check for
	 * @param player Player to check
	 * @return Boolean
	 */
	private boolean hasLimitDefined(DefaultRegion region, Player player) {
		Iterator<String> it = region.getMaxRegionsPerPlayerGroups().keySet().iterator();
		while (it.hasNext()) {
			if (perms.playerIsInMaxRegionsGroup(player, it.next()))
				return true;
		}
		// A plain limit that is not null applies to every player, so it counts as defined whatever
		// groups the player is in.
		if (region.getMaxRegionsPerPlayer() != null) // == another group
			return true;
		return false;
	}
	
	/**
	 * Get's a List with all TradeableRegions of a player.
	 * @param player Player to filter for
	 * @return List with TradeableRegions of the player in this world
	 */
	public List<TradeableRegion> getRegionsOfPlayer(Player player) {
		return getRegionsOfPlayer(player.getName());
	}
	
	/**
	 * Get's a List with all TradeableRegions of a player.
	 * @param playerName Name of the player to filter for
	 * @return List with TradeableRegions of the player in this world
	 */
	public List<TradeableRegion> getRegionsOfPlayer(String playerName) {
		ArrayList<TradeableRegion> list = new ArrayList<>();
		for (TradeableRegion region: regions.values()) {
			if (region.getOwner() != null) {
				if (region.getOwner().equalsIgnoreCase(playerName)) {
					list.add(region);
				}
			}
		}
		
		return list;
	}
}
