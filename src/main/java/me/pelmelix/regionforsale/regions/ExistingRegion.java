/*
 * Base for regions backed by a WorldGuard region in one world. The WorldGuard region supplies the
 * name, and the RfsRegionManager supplies the world and plugin.
 */
package me.pelmelix.regionforsale.regions;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import me.pelmelix.regionforsale.RegionForSale;

import org.bukkit.World;

/**
 * Represents a region that already exists on the server
 */
public abstract class ExistingRegion extends DefaultRegion{

	protected RegionForSale plugin;
	protected ProtectedRegion worldGuardRegion;
	protected RfsRegionManager regionManager;
	
	public ExistingRegion(ProtectedRegion relatedRegion, RfsRegionManager regionManager){
		this.worldGuardRegion = relatedRegion;
		this.regionManager = regionManager;
		// Reads the plugin from the manager, so a null manager fails here with a
		// NullPointerException.
		plugin = regionManager.getPlugin();
	}
	
	public World getWorld(){
		return regionManager.getWorld();
	}
	
	public ProtectedRegion getWorldGuardRegion(){
		return worldGuardRegion;
	}
	
	public String getName(){
		return worldGuardRegion.getId();
	}
}
