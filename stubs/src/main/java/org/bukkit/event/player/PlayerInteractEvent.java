// Stand-in for the host game server API (not the real one): only the members RegionForSale and the stand-in console call.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.block.Action;

public class PlayerInteractEvent extends PlayerEvent implements Cancellable {
	private final Action action;
	private final Block clickedBlock;
	private final boolean blockInHand;
	private boolean cancelled;

	public PlayerInteractEvent(Player player, Action action, Block clickedBlock, boolean blockInHand) {
		super(player);
		this.action = action;
		this.clickedBlock = clickedBlock;
		this.blockInHand = blockInHand;
	}

	public Action getAction() {
		return action;
	}

	public Block getClickedBlock() {
		return clickedBlock;
	}

	public boolean isBlockInHand() {
		return blockInHand;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
