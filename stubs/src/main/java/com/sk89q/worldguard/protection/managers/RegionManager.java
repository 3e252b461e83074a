// Stand-in for the region plug-in (not the real one): a small working replacement with only the members RegionForSale and the stand-in console call.
package com.sk89q.worldguard.protection.managers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;

import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.databases.ProtectionDatabaseException;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

/** the regions of one world, kept in memory while the stand-in server runs */
public class RegionManager {
	private final Map<String, ProtectedRegion> regions = new LinkedHashMap<String, ProtectedRegion>();

	public void addRegion(ProtectedRegion region) {
		regions.put(region.getId().toLowerCase(), region);
	}

	/** by id, ignoring case; null if there is none */
	public ProtectedRegion getRegion(String id) {
		return regions.get(id.toLowerCase());
	}

	/** the regions holding the block at that location */
	public ApplicableRegionSet getApplicableRegions(Location location) {
		List<ProtectedRegion> found = new ArrayList<ProtectedRegion>();
		for (ProtectedRegion region : regions.values())
			if (region.contains(location.getBlockX(), location.getBlockY(), location.getBlockZ()))
				found.add(region);
		return new ApplicableRegionSet(found);
	}

	/** the regions sharing at least one block with the given one, itself included */
	public ApplicableRegionSet getApplicableRegions(ProtectedRegion checked) {
		List<ProtectedRegion> found = new ArrayList<ProtectedRegion>();
		for (ProtectedRegion region : regions.values())
			if (region == checked || overlap(region, checked))
				found.add(region);
		return new ApplicableRegionSet(found);
	}

	private static boolean overlap(ProtectedRegion a, ProtectedRegion b) {
		int minX = Math.max(a.getMinimumPoint().getBlockX(), b.getMinimumPoint().getBlockX());
		int minY = Math.max(a.getMinimumPoint().getBlockY(), b.getMinimumPoint().getBlockY());
		int minZ = Math.max(a.getMinimumPoint().getBlockZ(), b.getMinimumPoint().getBlockZ());
		int maxX = Math.min(a.getMaximumPoint().getBlockX(), b.getMaximumPoint().getBlockX());
		int maxY = Math.min(a.getMaximumPoint().getBlockY(), b.getMaximumPoint().getBlockY());
		int maxZ = Math.min(a.getMaximumPoint().getBlockZ(), b.getMaximumPoint().getBlockZ());
		for (int x = minX; x <= maxX; x++)
			for (int z = minZ; z <= maxZ; z++)
				for (int y = minY; y <= maxY; y++)
					if (a.contains(x, y, z) && b.contains(x, y, z))
						return true;
		return false;
	}

	/** nothing to write: the stand-in keeps its regions in memory */
	public void save() throws ProtectionDatabaseException {
	}
}
