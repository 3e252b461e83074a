package me.pelmelix.regionforsale;

import com.sk89q.worldedit.Vector;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.logging.Level;

import me.pelmelix.regionforsale.exceptions.GroundLevelNotSetException;
import me.pelmelix.regionforsale.exceptions.RegionTypeNotSupportedException;
import me.pelmelix.regionforsale.regions.TradeableRegion;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

/**
 * Rebuilds regions: flattens them at their ground level and runs the rebuild+ operations (grass,
 * sand, fence, small_hedge, big_hedge). The plugin's tagged signs are always left standing.
 */
public class Gardener {
	private RegionForSale plugin;
	private OutputHandler logger;

	/**
	 * The output handler is fetched once here, so the plugin must have created it before.
	 */
	public Gardener(RegionForSale plugin) {
		this.plugin = plugin;
		this.logger = plugin.getOutputHandler();
	}

	/**
	 * Inside the region (any shape) the layer at the ground level becomes the given block and all
	 * above it up to the region's top becomes air.
	 */
	public void go(TradeableRegion region, int blockId) throws GroundLevelNotSetException {
		Integer groundLevel = region.getGroundLevel();
		if (groundLevel == null)
			throw new GroundLevelNotSetException();
		ProtectedRegion wgRegion = region.getWorldGuardRegion();
		World world = region.getWorld();
		Vector min = wgRegion.getMinimumPoint();
		Vector max = wgRegion.getMaximumPoint();
		for (int x = min.getBlockX(); x <= max.getBlockX(); x++) {
			for (int z = min.getBlockZ(); z <= max.getBlockZ(); z++) {
				for (int y = groundLevel; y <= max.getBlockY(); y++) {
					if (!wgRegion.contains(x, y, z))
						continue;
					Block block = world.getBlockAt(x, y, z);
					if (plugin.isSign(block))
						continue;
					if (y == groundLevel)
						block.setTypeId(blockId);
					else
						block.setType(Material.AIR);
				}
			}
		}
	}

	/**
	 * Runs one rebuild+ operation on a cuboid region: grass / sand make the ground layer grass /
	 * sand, fence puts fences on the border one block above the ground, small_hedge / big_hedge put
	 * leaves there, one / two blocks high. An unknown operation is logged and skipped.
	 */
	public void go(TradeableRegion region, String operation) throws GroundLevelNotSetException,
			RegionTypeNotSupportedException {
		if (!(region.getWorldGuardRegion() instanceof ProtectedCuboidRegion))
			throw new RegionTypeNotSupportedException();
		Integer groundLevel = region.getGroundLevel();
		if (groundLevel == null)
			throw new GroundLevelNotSetException();
		if (operation.equalsIgnoreCase("grass")) {
			setLayer(region, groundLevel, Material.GRASS.getId(), false);
		} else if (operation.equalsIgnoreCase("sand")) {
			setLayer(region, groundLevel, Material.SAND.getId(), false);
		} else if (operation.equalsIgnoreCase("fence")) {
			setLayer(region, groundLevel + 1, Material.FENCE.getId(), true);
		} else if (operation.equalsIgnoreCase("small_hedge")) {
			setLayer(region, groundLevel + 1, Material.LEAVES.getId(), true);
		} else if (operation.equalsIgnoreCase("big_hedge")) {
			setLayer(region, groundLevel + 1, Material.LEAVES.getId(), true);
			setLayer(region, groundLevel + 2, Material.LEAVES.getId(), true);
		} else {
			logger.outputToConsole(Level.WARNING, "Unknown rebuild+ operation '" + operation
					+ "' for region '" + region.getName() + "' - skipped");
		}
	}

	/**
	 * Runs go with the inherited block id, then each space-separated inherited rebuild+
	 * operation, if auto-rebuild is on. Errors are only logged.
	 */
	public void runAutoRebuild(TradeableRegion region) {
		if (!region.getAutoRebuild(true))
			return;
		try {
			go(region, region.getRebuildBlockId(true));
			for (String operation : region.getRebuildPlusOperations(true).split(" ")) {
				// double or no spaces give empty parts
				if (!operation.isEmpty())
					go(region, operation);
			}
		} catch (GroundLevelNotSetException e) {
			logger.outputToConsole(Level.WARNING, "Region '" + region.getName()
					+ "' has no ground level - not rebuilt");
		} catch (RegionTypeNotSupportedException e) {
			logger.outputToConsole(Level.WARNING, "Region '" + region.getName()
					+ "' isn't cuboid - rebuild+ operations skipped");
		}
	}

	/**
	 * Sets one layer of a cuboid region to the block, or only its border (the blocks on the min /
	 * max x or z edge).
	 */
	private void setLayer(TradeableRegion region, int y, int blockId, boolean borderOnly) {
		World world = region.getWorld();
		Vector min = region.getWorldGuardRegion().getMinimumPoint();
		Vector max = region.getWorldGuardRegion().getMaximumPoint();
		for (int x = min.getBlockX(); x <= max.getBlockX(); x++) {
			for (int z = min.getBlockZ(); z <= max.getBlockZ(); z++) {
				if (borderOnly && x != min.getBlockX() && x != max.getBlockX()
						&& z != min.getBlockZ() && z != max.getBlockZ())
					continue;
				Block block = world.getBlockAt(x, y, z);
				if (!plugin.isSign(block))
					block.setTypeId(blockId);
			}
		}
	}
}
