package me.pelmelix.regionforsale;

import me.pelmelix.regionforsale.regions.DefaultRegion;
import me.pelmelix.regionforsale.regions.OfferForSale;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * One player's state between commands and clicks: focussed region, pending action, the sign
 * waiting to be connected and the offers.
 */
public class PlayerVars {
	public enum RfsAction {
		CONNECT_SIGN, CONNECT_REGION
	};

	private DefaultRegion focussedRegion;
	private RfsAction currentAction;
	private Block currentSign;
	private OfferForSale offerForSaleOut;
	private OfferForSale offerForSaleIn;

	/**
	 * The vars are kept per player in the plugin's map, so the player itself isn't stored (it may
	 * be null for the console).
	 */
	public PlayerVars(Player player) {
	}

	public DefaultRegion getFocussedRegion() {
		return focussedRegion;
	}

	public void setFocussedRegion(DefaultRegion focussedRegion) {
		this.focussedRegion = focussedRegion;
	}

	public RfsAction getCurrentAction() {
		return currentAction;
	}

	public void setCurrentAction(RfsAction currentAction) {
		this.currentAction = currentAction;
	}

	public Block getCurrentSign() {
		return currentSign;
	}

	public void setCurrentSign(Block currentSign) {
		this.currentSign = currentSign;
	}

	/**
	 * The replaced offer is cancelled, so it can't be accepted any more.
	 */
	public void setOfferForSaleOut(OfferForSale offerForSaleOut) {
		if (this.offerForSaleOut != null)
			this.offerForSaleOut.cancel();
		this.offerForSaleOut = offerForSaleOut;
	}

	public OfferForSale getOfferForSaleIn() {
		return offerForSaleIn;
	}

	public void setOfferForSaleIn(OfferForSale offerForSaleIn) {
		this.offerForSaleIn = offerForSaleIn;
	}
}
