package me.pelmelix.regionforsale.listeners;

import me.pelmelix.regionforsale.OutputHandler;
import me.pelmelix.regionforsale.PermissionHandler;
import me.pelmelix.regionforsale.PlayerVars;
import me.pelmelix.regionforsale.RegionForSale;
import me.pelmelix.regionforsale.exceptions.NotASignExeption;
import me.pelmelix.regionforsale.regions.RfsRegionManager;
import me.pelmelix.regionforsale.regions.TradeableRegion;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;

/**
 * big listener for all block-related events<br>
 * events: <li>sign-change</li> <li>block-break</li>
 * 
 */
public class BlockListener implements Listener {

	private RegionForSale plugin;
	private OutputHandler outputHandler;
	private PermissionHandler perms;

	public BlockListener(RegionForSale plugin) {
		this.plugin = plugin;
		this.outputHandler = plugin.getOutputHandler();
		this.perms = plugin.getPermissionHandler();
	}

	@EventHandler
	public void onSignChange(SignChangeEvent event) {

		Player player = event.getPlayer();
		// A player connecting a focussed tradeable region gets any newly placed sign tagged and
		// connected, whatever text was typed.
		if (plugin.getPlayerVars(player).getCurrentAction() == PlayerVars.RfsAction.CONNECT_REGION
				&& plugin.getPlayerVars(player).getFocussedRegion() instanceof TradeableRegion) {

			// connect this new sign to the region under focus
			TradeableRegion region = (TradeableRegion) plugin.getPlayerVars(
					player).getFocussedRegion();
			try {
				// this is always a sign since the sign-change-event fired
				Sign sign = (Sign) event.getBlock().getState();
				sign.setLine(0, plugin.getSignTag());
				sign.update();
				region.addSign(event.getBlock());
				outputHandler.sendPredifinedMessage(player, "SIGN_CONNECTED",
						region.getName());
				// Clearing the action stops further new signs from being connected too.
				plugin.getPlayerVars(player).setCurrentAction(null);
				// Cancelling stops the typed lines from replacing the tag written by update().
				event.setCancelled(true);
			} catch (NotASignExeption e) {
				outputHandler.sendPredifinedMessage(player,
						"SIGN_DOES_NOT_EXIST");
			}
		} else if (event.getLine(0).equals(plugin.getSignTag())) {
			// find out if the player has permission to create signs
			if (plugin.getPermissionHandler().playerHasPermission(player,
					"admin")) {
				/*
				 * player created sign and has permission -> to turn this sign
				 * into a fully functional sign, the players need to connect it
				 * to a region with a click on it or some other command
				 * 
				 * also, let him know about this
				 */
				outputHandler.sendPredifinedMessage(player, "SIGN_DETECTED");
				outputHandler.sendPredifinedMessage(player,
						"SIGN_DETECTED_INFO");
				// The connection is finished in PlayerListener when this player right-clicks a
				// block inside a region.
				plugin.getPlayerVars(player).setCurrentSign(event.getBlock());
				plugin.getPlayerVars(player).setCurrentAction(
						PlayerVars.RfsAction.CONNECT_SIGN);

			} else {
				/*
				 * player created sign but doesn't have permission to do so
				 * 
				 * destroy the sign
				 */
				event.setCancelled(true);
				// The event is cancelled and the block broken, so the sign drops as an item.
				event.getBlock().breakNaturally();
				outputHandler.sendPredifinedMessage(player, "NO_PERMISSION");
			}
		}
	}

	@EventHandler
	public void onBlockBreak(BlockBreakEvent event) {
		// Cancelled breaks are skipped so protection by other listeners stays intact.
		if (event.isCancelled())
			return;
		Block block = event.getBlock();
		Player player = event.getPlayer();
		if (plugin.isSign(block)) {
			/* a sign has been destroyed */
			// test for permission
			if (!perms.playerHasPermission(player, "admin")) {
				event.setCancelled(true);
				outputHandler.sendPredifinedMessage(player, "NO_PERMISSION");
				return;
			}
			// find sign's region
			RfsRegionManager regionManager = plugin.getGlobalRegionManager()
					.getRegionManager(block.getWorld());
			// Returns the region the sign belonged to, or null if no region held it.
			TradeableRegion region = regionManager.removeSign(block);
			if (region != null) {
				outputHandler.sendPredifinedMessage(player, "SIGN_DESTROYED",
						region.getName());
				// also let him know how many signs the region still has
				outputHandler.sendPredifinedMessage(player, "NOW_X_SIGNS",
						Integer.toString(region.getSigns().size()));
				outputHandler.outputToConsole("Player '"
						+ player.getName()
						+ "' removed the sign at '"
						+ block.getX()
						+ " "
						+ block.getY()
						+ " "
						+ block.getZ()
						+ "' in world '"
						+ block.getWorld().getName()
						+ "' which was connected to region '"
						+ region.getName() + "'.");
			} else {
				outputHandler.sendPredifinedMessage(player,
						"SIGN_WASNT_CONNECTED");
			}
		} else if (affectsSignBlock(block)) {
			// Blocks holding up a tagged sign can't be broken by anyone, admins included; the sign
			// has to go first.
			event.setCancelled(true);
			outputHandler.sendPredifinedMessage(player, "NO_PERMISSION");
		}
	}

	/**
	 * checks if the given block is adjacent to a tagged sign
	 * 
	 * @param p_CurrentBlock
	 *            the block to be tested for
	 * @return true if the block has a sign which would break when removing this
	 *         block
	 */
	private boolean affectsSignBlock(Block p_CurrentBlock) {

		// up
		Block v_CheckBlock = p_CurrentBlock.getRelative(BlockFace.UP);
		// Sign posts only matter on top; each wall-sign data value is paired with one neighbour,
		// so only a sign hanging on this block counts.
		if (v_CheckBlock.getType() == Material.SIGN_POST
				&& hasSignTag(v_CheckBlock))
			return true;

		// north
		v_CheckBlock = p_CurrentBlock.getRelative(BlockFace.NORTH);
		if (v_CheckBlock.getType() == Material.WALL_SIGN
				&& v_CheckBlock.getData() == 4 && hasSignTag(v_CheckBlock))
			return true;

		// south
		v_CheckBlock = p_CurrentBlock.getRelative(BlockFace.SOUTH);
		if (v_CheckBlock.getType() == Material.WALL_SIGN
				&& v_CheckBlock.getData() == 5 && hasSignTag(v_CheckBlock))
			return true;

		// west
		v_CheckBlock = p_CurrentBlock.getRelative(BlockFace.WEST);
		if (v_CheckBlock.getType() == Material.WALL_SIGN
				&& v_CheckBlock.getData() == 3 && hasSignTag(v_CheckBlock))
			return true;

		// east
		v_CheckBlock = p_CurrentBlock.getRelative(BlockFace.EAST);
		if (v_CheckBlock.getType() == Material.WALL_SIGN
				&& v_CheckBlock.getData() == 2 && hasSignTag(v_CheckBlock))
			return true;
		// Signs below or hanging on other blocks don't depend on this block.
		return false;
	}

	/**
	 * checks if the given block, which has to be sign, is a sign tagged with
	 * the sign-tag
	 * 
	 * @param p_SignBlock
	 *            the block, which has to be a sign
	 * @return true if the sign's first line is the sign-tag
	 */
	private boolean hasSignTag(Block p_SignBlock) {
		// The cast fails with a ClassCastException if the block isn't a sign, so callers check the
		// type first.
		return ((Sign) p_SignBlock.getState()).getLine(0).equals(
				plugin.getSignTag());
	}
}
