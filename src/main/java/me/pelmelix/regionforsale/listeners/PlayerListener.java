/*
 * Handles right-clicks on blocks and player joins and quits. A right-click does one of three
 * things. It can connect the player's pending sign, stored in the player's vars by the sign-change
 * handler, to the single non-parent WorldGuard region at the clicked block. It can show info for a
 * block already tied to a tradeable region. Or it can break a tagged sign that no region owns and
 * no player is waiting to connect. Quitting drops the player's vars, and joining lists the regions
 * the debt collector reports as vacated for that player.
 */
package me.pelmelix.regionforsale.listeners;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;

import me.pelmelix.regionforsale.OutputHandler;
import me.pelmelix.regionforsale.PlayerVars;
import me.pelmelix.regionforsale.RegionForSale;
import me.pelmelix.regionforsale.exceptions.NotASignExeption;
import me.pelmelix.regionforsale.regions.RfsRegionManager;
import me.pelmelix.regionforsale.regions.TradeableRegion;
import me.pelmelix.regionforsale.regions.VacatedRegionInfo;

import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * listener to player-related events<br>
 * events: <li>player-interact</li> <li>player-quit</li> <li>player-join</li>
 * 
 */
public class PlayerListener implements Listener {
	private RegionForSale plugin;
	private OutputHandler logger;

	public PlayerListener(RegionForSale plugin) {
		this.plugin = plugin;
		logger = plugin.getOutputHandler();
	}

	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent event) {
		// Only right-clicks on a block are handled, so the clicked block is never null below; left
		// clicks and clicks into air are ignored.
		if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
			Player player = event.getPlayer();
			Block block = event.getClickedBlock();
			World world = block.getWorld();
			RfsRegionManager regionManager = plugin.getGlobalRegionManager()
					.getRegionManager(world);
			// don't do anything if the player interacted with a block in hand
			if (!event.isBlockInHand()) {
				PlayerVars playerVars = plugin.getPlayerVars(player);
				// BlockListener sets CONNECT_SIGN and the current sign when an admin places a
				// tagged sign; this click chooses the region for it.
				if (playerVars.getCurrentAction() == PlayerVars.RfsAction.CONNECT_SIGN
						&& playerVars.getCurrentSign() != null) {
					// Cancelling keeps the click from also doing its normal interaction with the
					// block.
					event.setCancelled(true);
					// find the regions which matches this block
					ArrayList<ProtectedRegion> possibleRegions = new ArrayList<ProtectedRegion>();
					// WorldGuard returns every region covering the clicked location. Parent
					// regions are dropped so that nested regions can still give one candidate.
					Iterator<ProtectedRegion> regionsItr = plugin
							.getWorldGuard()
							.getGlobalRegionManager()
							.get(world)
							.getApplicableRegions(block.getLocation())
							.iterator();
					while (regionsItr.hasNext()) {
						ProtectedRegion region = regionsItr.next();
						if (!regionManager.isParentRegion(region))
							possibleRegions.add(region);
					}
					// Exactly one candidate is required. E.g. a click inside parent "town" and
					// child "plot1" leaves only "plot1", which gets connected. With zero or
					// several candidates only a message is sent and the action stays pending, so
					// the player can click elsewhere.
					if (possibleRegions.size() == 1) {
						// connect sign and region and put the region in context
						TradeableRegion newRegion = regionManager
								.createTradeableRegion(possibleRegions.get(0));
						try {
							newRegion.addSign(playerVars.getCurrentSign());
							// The ground level is the Y of the clicked block, not of the sign.
							newRegion.setGroundLevel(block.getY());
							logger.sendPredifinedMessage(player,
									"SIGN_CONNECTED", newRegion.getName());
							// also let him know if other signs for this region
							// are available
							if (newRegion.getSigns().size() > 1)
								logger.sendPredifinedMessage(player,
										"NOW_X_SIGNS", Integer.toString(newRegion.getSigns().size()));
							logger.outputToConsole("Player '"
									+ player.getName()
									+ "' connected the sign at '"
									+ playerVars.getCurrentSign().getX()
									+ " "
									+ playerVars.getCurrentSign().getY()
									+ " "
									+ playerVars.getCurrentSign().getZ()
									+ "' in world '" + world.getName()
									+ "' with region '" + newRegion.getName()
									+ "'.");
							// Clearing the action and sign ends connect mode, and the new region
							// stays focused for this player.
							playerVars.setCurrentAction(null);
							playerVars.setCurrentSign(null);
							playerVars.setFocussedRegion(newRegion);
						} catch (NotASignExeption e) {
							logger.sendPredifinedMessage(player,
									"SIGN_DOES_NOT_EXIST");
							// On failure connect mode also ends and no region is left focused.
							playerVars.setCurrentAction(null);
							playerVars.setFocussedRegion(null);
						}
					} else if (possibleRegions.isEmpty()) {
						logger.sendPredifinedMessage(player, "NO_REGION_FOUND");
					} else {
						logger.sendPredifinedMessage(player,
								"MULTIPLE_REGIONS_FOUND");
					}
				} else if (regionManager.getRegion(block) != null) {
					// The player has clicked a region-block for which an actual
					// region exists. Show info of that region
					event.setCancelled(true);
					TradeableRegion region = regionManager.getRegion(block);
					logger.sendRegionInfo(player, region);
					playerVars.setFocussedRegion(region);
				} else if (plugin.isSign(block)) {
					// check that this sign isn't waiting to be connected by a
					// player
					for (PlayerVars vars : plugin.getPlayerVars().values()) {
						// equals(null) is false, so vars with no pending sign never match; if any
						// player still has this sign pending, it is left intact.
						if (block.equals(vars.getCurrentSign()))
							return;
					}
					/*
					 * the player has clicked a sign-block that has no actual
					 * region connected to it. Break that sign.
					 */
					block.breakNaturally();
					// breakNaturally removes the sign and drops it as an item.
					logger.sendPredifinedMessage(player,
							"SIGN_WASNT_CONNECTED");
				}
			}
		}
	}

	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event) {
		// A player who rejoins gets fresh vars from getPlayerVars, so nothing pending survives a
		// quit.
		plugin.deleteVarsForPlayer(event.getPlayer());
		logger.outputToConsole(Level.FINE, "Player "
				+ event.getPlayer().getName()
				+ " left the game - deleted player-vars");
	}

	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event) {
		Player p_Player = event.getPlayer();
		ArrayList<VacatedRegionInfo> regions = plugin.getDebtCollector()
				.getVacatedRegions(p_Player);
		// With no vacated regions the player gets no message at all.
		if (regions.size() != 0) {
			// tell player about vacated regions
			logger.sendPredifinedMessage(p_Player, "SEIZED_REGIONS");
			for (VacatedRegionInfo region : regions) {
				// One line per region, with the world name first and the region name in dark
				// purple.
				p_Player.sendMessage("[World " + region.getWorldName() + "]  "
						+ ChatColor.DARK_PURPLE + region.getRegionName());
			}
		}
	}
}
