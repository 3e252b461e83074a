package me.pelmelix.regionforsale.regions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import me.pelmelix.regionforsale.ConfigHandler;
import me.pelmelix.regionforsale.OutputHandler;
import me.pelmelix.regionforsale.RegionForSale;
import me.pelmelix.regionforsale.regions.DefaultRegion.UnitType;

import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/**
 * Holds the shared default settings and exactly one RfsRegionManager per World.
 */
public class RfsGlobalRegionManager {
	
	private RegionForSale plugin;
	private OutputHandler logger;
	
	private DefaultRegion defaultRegion;
	private ArrayList<RfsRegionManager> regionManagers;
	
	public RfsGlobalRegionManager(RegionForSale plugin){
		defaultRegion = new DefaultRegion();
		regionManagers = new ArrayList<RfsRegionManager>();
		this.plugin = plugin;
		logger = plugin.getOutputHandler();
	}
	
	/**
	 * must get called when the plugin gets enabled -> loads regions from disk
	 */
	public void load(){
		// Defaults are filled before any world manager runs load().
		loadDefaultRegionSettings();
		
		List<World> worlds = plugin.getServer().getWorlds();
		// addRegionManager reuses an existing manager, so calling load again reloads worlds
		// without adding duplicate managers.
		for(World world: worlds){
//			add rfs manager for the world
			RfsRegionManager rm = addRegionManager(world);
//			load regions
			rm.load();
		}
	}
	
	private void loadDefaultRegionSettings(){
		FileConfiguration mainCfg;

		ConfigHandler cfgHandler = plugin.getConfigHandler();

//		UnitType unitType
		if(isValidUnitType(cfgHandler.getMainConfigString(DefaultRegion.UNIT_TYPE_PATH))){
			defaultRegion.setUnitType(getUnitType(cfgHandler.getMainConfigString(DefaultRegion.UNIT_TYPE_PATH)));
		}else{
			logger.outputToConsole(Level.WARNING, "The unit-type set in the main config.yml contains an invalid value " +
							" -> using default");
			defaultRegion.setUnitType(UnitType.REGION);
		}

//		Double buyingPricePerUnit
		defaultRegion.setBuyingPricePerUnit(cfgHandler.getMainConfigDouble(DefaultRegion.BUYING_PRICE_PATH));
//		Double sellingPricePerUnit
		defaultRegion.setSellingPricePerUnit(cfgHandler.getMainConfigDouble(DefaultRegion.SELLING_PRICE_PATH));
//			Double taxesPerUnit
		defaultRegion.setTaxesPerUnit(cfgHandler.getMainConfigDouble(DefaultRegion.TAXES_PATH));
//			Double rentPerUnit
		defaultRegion.setRentPerUnit(cfgHandler.getMainConfigDouble(DefaultRegion.RENT_PATH));

//			Boolean isBuyable
		defaultRegion.setIsBuyable(cfgHandler.getMainConfigBoolean(DefaultRegion.IS_BUYABLE_PATH));
//			Boolean isRentable
		defaultRegion.setIsRentable(cfgHandler.getMainConfigBoolean(DefaultRegion.IS_RENTABLE_PATH));
//			Boolean isPermissionRequiredBuy
		defaultRegion.setIsPermissionRequiredBuy(cfgHandler.getMainConfigBoolean(DefaultRegion.IS_PERMISSION_REQUIRED_BUY_PATH));
//			Boolean isPermissionRequiredRent
		defaultRegion.setIsPermissionRequiredRent(cfgHandler.getMainConfigBoolean(DefaultRegion.IS_PERMISSION_REQUIRED_RENT_PATH));
//			Integer maxRegionsPerPlayer
		defaultRegion.setMaxRegionsPerPlayer(cfgHandler.getMainConfigInt(DefaultRegion.MAX_REGIONS_PER_PLAYER_PATH));

//			Automatic region rebuilding
//			Boolean autoRebuild
		defaultRegion.setAutoRebuild(cfgHandler.getMainConfigBoolean(DefaultRegion.AUTO_REBUILD_PATH));
//			Integer rebuildBlockId
		defaultRegion.setRebuildBlockId(cfgHandler.getMainConfigInt(DefaultRegion.AUTO_REBUILD_BLOCK_ID_PATH));
//			String rebuildPlusOperations
		defaultRegion.setRebuildPlusOperations(cfgHandler.getMainConfigString(DefaultRegion.AUTO_REBUILD_PLUS_OPERATIONS_PATH));


/*
		Now the groups related values
*/

		mainCfg = cfgHandler.getMainConfig();

        // This is the default region's own map, filled in place. It is not cleared, so entries
        // from an earlier load stay unless overwritten.
        HashMap<String, Integer> maxRegionsGroups = defaultRegion.getMaxRegionsPerPlayerGroups();
        //load max-regions per player groups
        if(mainCfg.isConfigurationSection(DefaultRegion.MAX_REGIONS_PER_PLAYER_GROUPS_PATH)){
            ConfigurationSection groupsCfg = mainCfg.getConfigurationSection(DefaultRegion.MAX_REGIONS_PER_PLAYER_GROUPS_PATH);
            // Only direct children are read. A nested section under a group name is not an int and
            // is skipped.
            Set<String> keys = groupsCfg.getKeys(false);

            for(String group: keys) {
                // For example, "vip: 5" stores 5 for vip, while "vip: five" is logged and left
                // out.
                if (groupsCfg.isInt(group)) {
                    maxRegionsGroups.put(group, groupsCfg.getInt(group));
                } else {
                    logger.outputToConsole(Level.WARNING, "Default: The max-regions-group '" + group + "' contains an invalid value " +
                            " -> removed");
                    continue;
                }
            }
        } // end of if
	}
	
	/**
	 * must get called when the plugin gets disabled -> saves regions to disk
	 */
	public void save(){
		// save worlds
		for(RfsRegionManager manager: regionManagers){
			// Each world manager writes its own regions.
			manager.saveRegions();
		}
	}
	
	public DefaultRegion getDefaultRegionSettings(){
		return defaultRegion;
	}
	
	/**
	 * creates & adds RfsRegionManager for a world if it doesnt exist else it returns the exiting one
	 * @param world
	 */
	public RfsRegionManager addRegionManager(World world){
		for(RfsRegionManager manager: regionManagers){
			// Worlds are matched by object identity, not by name.
			if(manager.getWorld() == world){
				return manager;
			}
		}
		
		// if no manager for this world exists -> create one
		RfsRegionManager newManager = new RfsRegionManager(plugin, world);
		regionManagers.add(newManager);
		return newManager;
	}
	
	/**
	 * will get the RfsRegionManager for a certain world
	 * @param world
	 * @return the manager of the world, or null if there is none
	 */
	public RfsRegionManager getRegionManager(World world){
		for(RfsRegionManager manager: regionManagers){
			if(manager.getWorld() == world){
				return manager;
			}
		}
		return null;
	}
	
	public static boolean isValidUnitType(String type){
		if(getUnitType(type) != null){
			return true;
		}
		return false;
	}
	
	/**
	 * Null or an unknown string gives null, which is what isValidUnitType tests for.
	 */
	public static UnitType getUnitType(String type){
		if(type == null){
			return null;
		}
		
		if(type.equalsIgnoreCase("m1") || type.equalsIgnoreCase("region")){
			return UnitType.REGION;
		}else if(type.equalsIgnoreCase("m2")){
			return UnitType.M2;
		}else if(type.equalsIgnoreCase("m3")){
			return UnitType.M3;
		}else{
			return null;
		}
	}
	
	/**
	 * REGION is always written as "region", never "m1". A null type gives null.
	 */
	public static String unitTypeToString(UnitType type){
		if(type == UnitType.REGION){
			return "region";
		}else if(type == UnitType.M2){
			return "m2";
		}else if(type == UnitType.M3){
			return "m3";
		}else{
			return null;
		}
	}
	
	/** 
	 * determines why the player can't buy the region
	 * @return reason why player can't buy the region (if he can the result is null)
	 */
	public String getCantBuyReason(TradeableRegion region, Player player){
		if(region.getOwner() == null){
			if(region.isBuyable(true)){
				if(region.playerHasPermissionBuy(player)){
					if(!region.getMaxRegionsInfo(player).isLimitReached()){
						if(plugin.getEconomy().has(player.getName(), region.getBuyingPrice())){
							return null;
						}else{
							return logger.getPredifinedMessage("R_INFO_CANNOT_PRICE");
						}
					}else{
						return logger.getPredifinedMessage("R_INFO_CANNOT_MAX_REACHED");
					}
				}else{
					return logger.getPredifinedMessage("R_INFO_CANNOT_PERMISSION");
				}
			}else{
				return logger.getPredifinedMessage("R_INFO_CANNOT_DISABLED");
			}
		}else{
			return logger.getPredifinedMessage("R_INFO_CANNOT_TAKEN");
		}
	}
	
	/** 
	 * determines why the player can't buy the region for this price
	 * @return reason why player can't buy the region (if he can the result is null)
	 */
	public String getCantBuyReason(TradeableRegion region, Player player, double price){
		if(region.isBuyable(true)){
			if(region.playerHasPermissionBuy(player)){
				if(!region.getMaxRegionsInfo(player).isLimitReached()){
					if(plugin.getEconomy().has(player.getName(), price)){
						return null;
					}else{
						return logger.getPredifinedMessage("R_INFO_CANNOT_PRICE");
					}
				}else{
					return logger.getPredifinedMessage("R_INFO_CANNOT_MAX_REACHED");
				}
			}else{
				return logger.getPredifinedMessage("R_INFO_CANNOT_PERMISSION");
			}
		}else{
			return logger.getPredifinedMessage("R_INFO_CANNOT_DISABLED");
		}
	}
	
	/** 
	 * determines why the player can't rent the region
	 * @return reason why player can't rent the region (if he can the result is null)
	 */
	public String getCantRentReason(TradeableRegion region, Player player){
		if(region.getOwner() == null){
			if(region.isRentable(true)){
				if(region.playerHasPermissionRent(player)){
					if(!region.getMaxRegionsInfo(player).isLimitReached()){
						if(plugin.getEconomy().has(player.getName(), region.getRent())){
							return null;
						}else{
							return logger.getPredifinedMessage("R_INFO_CANNOT_PRICE");
						}
					}else{
						return logger.getPredifinedMessage("R_INFO_CANNOT_MAX_REACHED");
					}
				}else{
					return logger.getPredifinedMessage("R_INFO_CANNOT_PERMISSION");
				}
			}else{
				return logger.getPredifinedMessage("R_INFO_CANNOT_DISABLED");
			}
		}else{
			return logger.getPredifinedMessage("R_INFO_CANNOT_TAKEN");
		}
	}

	/**
	 * Searches all regions of every world
	 * @param player
	 * @return a list of all regions of the player
	 */
	public List<TradeableRegion> getRegionsOfPlayer(Player player){
		// Matching is by player name.
		return getRegionsOfPlayer(player.getName());
	}
	
	/**
	 * Searches all regions of every world
	 * @param playerName
	 * @return a list of all regions of the player
	 */
	public List<TradeableRegion> getRegionsOfPlayer(String playerName){
		ArrayList<TradeableRegion> list = new ArrayList<TradeableRegion>();
		
		for(RfsRegionManager manager: regionManagers){
			try {
				list.addAll(manager.getRegionsOfPlayer(playerName));
			}catch(NullPointerException e){
				continue;
			}
		}
		return list;
	}
}
