// Stand-in for the region plug-in (not the real one): a small working replacement with only the members RegionForSale and the stand-in console call.
package com.sk89q.worldguard.protection;

import org.bukkit.World;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.managers.RegionManager;

public class GlobalRegionManager {
	private final WorldGuardPlugin plugin;

	public GlobalRegionManager(WorldGuardPlugin plugin) {
		this.plugin = plugin;
	}

	public RegionManager get(World world) {
		return plugin.getRegionManager(world);
	}
}
