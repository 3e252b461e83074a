/*
 * Whenever a world loads, its configs are read first; then a region manager is added for that
 * world and loaded, in that order.
 */
package me.pelmelix.regionforsale.listeners;

import me.pelmelix.regionforsale.RegionForSale;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.WorldLoadEvent;

public class WorldListener implements Listener {

	private RegionForSale plugin;

	public WorldListener(RegionForSale plugin) {
		this.plugin = plugin;
	}

	@EventHandler
	public void onWorldLoad(WorldLoadEvent event) {
		plugin.getConfigHandler().loadConfigsForWorld(event.getWorld());
		plugin.getGlobalRegionManager().addRegionManager(event.getWorld()).load();
	}
}
