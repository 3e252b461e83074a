package me.pelmelix.regionforsale.regions;

import com.sk89q.worldedit.Vector;
import com.sk89q.worldguard.domains.DefaultDomain;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import me.pelmelix.regionforsale.OutputHandler;
import me.pelmelix.regionforsale.PermissionHandler;
import me.pelmelix.regionforsale.exceptions.NotASignExeption;

import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;

/**
 * A tradeable WorldGuard region (region, which has flags to be bought, rented,
 * .. or is already bought or rented)
 * 
 * Contains the properties of an existing WorldGuard region, which makes it
 * manageable by RegionForSale.
 */
public class TradeableRegion extends ExistingRegion implements Comparable<TradeableRegion> {

	private OutputHandler outputHandler;

	static final String OWNER_PATH = "info.owner";
	static final String LAST_WITHDRAWAL_PATH = "info.last-withdrawal";
	static final String IS_BOUGHT_PATH = "info.is-bought";
	static final String SIGNS_PATH = "info.signs";
	static final String GROUND_LEVEL_PATH = "info.ground-level";

	private DefaultRegion defaults;
	/** Sorted list of parent regions */
	private ArrayList<ParentRegion> parentRegions;
	/**
	 * Null means the region has no owner. updateSign treats any non-null owner as taken, whatever
	 * the sale flags say.
	 */
	private String owner;
	/** true, if the region has been bought */
	private boolean isBought = false;
	/** Time of the last withdrawal, in seconds */
	private long lastWithdrawal = 0;
	/** The signs related with this region (ArrayList<>, not HashSet<>!) */
	private ArrayList<Block> signs = new ArrayList<Block>();
	private Integer groundLevel;

	// ////////////
	// Cached region size
	// ////////////

	private int width;
	/**
	 * See updateSizeCache for what width and depth mean for polygon regions.
	 */
	private int height;
	private int depth;

	/**
	 * The size cache is filled only here. Later changes to the WorldGuard region's shape are not
	 * reflected in prices or signs.
	 */
	public TradeableRegion(ProtectedRegion relatedRegion, RfsRegionManager regionManager) {
		super(relatedRegion, regionManager);
		outputHandler = plugin.getOutputHandler();
		updateSizeCache();
	}

	@Override
	public int compareTo(TradeableRegion tradeableRegion) {
		// Ordering uses the region name only.
		return this.getName().compareTo(tradeableRegion.getName());
	}

	private void updateSizeCache() {
		Vector min = worldGuardRegion.getMinimumPoint();
		Vector max = worldGuardRegion.getMaximumPoint();

		if (!(worldGuardRegion instanceof ProtectedCuboidRegion)) {
			// polygon-region
			// counting blocks, because
			// can't calculate areas of irregular polygons
			int y = min.getBlockY();
			// Only the bottom layer is sampled, so the count assumes every height has the same
			// footprint as the lowest one.
			int area = 0;
			for (int x = min.getBlockX(); x <= max.getBlockX(); x++) {
				for (int z = min.getBlockZ(); z <= max.getBlockZ(); z++) {
					if (worldGuardRegion.contains(x, y, z)) {
						area++;
					}
				}
			}
			// For polygons, width holds the footprint's block count and depth is fixed at 1, so
			// width * depth and width both equal the area. A footprint of 15 blocks with Y from 60
			// to 63 gives 15 x 1 x 4.
			this.width = area;
			this.depth = 1;
			this.height = max.getBlockY() - min.getBlockY() + 1;
		} else { // cuboid region
			// Bounds are inclusive, hence the +1. For min (0,0,0) and max (6,3,1) the size is
			// width 7, depth 2, height 4, shown as "7x2x4".
			Vector v = max.subtract(min);
			this.width = v.getBlockX() + 1;
			this.depth = v.getBlockZ() + 1;
			this.height = v.getBlockY() + 1;
		}
	}

	/**
	 * Add sign to the region.
	 * 
	 * @param block
	 *            The sign block
	 * @return The result of the region manager
	 * @throws NotASignExeption
	 */
	public boolean addSign(Block block) throws NotASignExeption {
		return regionManager.addSign(this, block);
	}

	/**
	 * Update the related signs so that they are synchronize with the region
	 * states (tells the current owner, price, rent, etc.). Also removes invalid
	 * signs from the list.
	 */
	public void updateSigns() {
		// Removal goes through the iterator so the list can shrink while it is being walked
		// without a ConcurrentModificationException.
		Iterator<Block> signIterator = signs.iterator();
		while (signIterator.hasNext()) {
			Block signBlock = signIterator.next();
			if (regionManager.isValidSign(signBlock)) {
				// The cast is made only after isValidSign has accepted the block.
				updateSign((Sign) signBlock.getState());
			} else { // signBlock not a sign - remove it from the list
				signIterator.remove();
				outputHandler.outputToConsole(Level.WARNING, "Region " + this.getName() + ": Block at (" + signBlock.getX()
						+ ", " + signBlock.getY() + ", " + signBlock.getZ() + ") isn't a valid sign - removed from list");
			}
		}
	}

	/**
	 * Update the given sign so that it's synchronize with the region state (tells
	 * the current owner, price, rent, etc.).
	 * 
	 * This method doesn't update nor check the sign-list
	 * 
	 * @param sign
	 */
	void updateSign(Sign sign) {
		// Ownership is checked first, so an owned region never shows sale or rent text. Line 0 of
		// the sign is never written here.
		if (owner != null) { // region is reserved/bought/rented
			sign.setLine(1, outputHandler.getPredifinedMessage("S_TAKEN_1", owner));
			sign.setLine(2, outputHandler.getPredifinedMessage("S_TAKEN_2", owner));
			sign.setLine(3, outputHandler.getPredifinedMessage("S_TAKEN_3", owner));

		} else if (isBuyable(true) && isRentable(true)) { // for sale and rent
			sign.setLine(1, outputHandler.getPredifinedMessage("S_FOR_BOTH_1",
					Integer.toString(getBuyingPrice()), Integer.toString(getRent()), getSizeAsString()));
			sign.setLine(2, outputHandler.getPredifinedMessage("S_FOR_BOTH_2",
					Integer.toString(getBuyingPrice()), Integer.toString(getRent()), getSizeAsString()));
			sign.setLine(3, outputHandler.getPredifinedMessage("S_FOR_BOTH_3",
					Integer.toString(getBuyingPrice()), Integer.toString(getRent()), getSizeAsString()));

		} else if (isBuyable(true)) { // for sale
			sign.setLine(1, outputHandler.getPredifinedMessage("S_FOR_SALE_1",
					Integer.toString(getBuyingPrice()), Integer.toString(getRent()), getSizeAsString()));
			sign.setLine(2, outputHandler.getPredifinedMessage("S_FOR_SALE_2",
					Integer.toString(getBuyingPrice()), Integer.toString(getRent()), getSizeAsString()));
			sign.setLine(3, outputHandler.getPredifinedMessage("S_FOR_SALE_3",
					Integer.toString(getBuyingPrice()), Integer.toString(getRent()), getSizeAsString()));

		} else if (isRentable(true)) { // for rent
			sign.setLine(1, outputHandler.getPredifinedMessage("S_FOR_RENT_1",
					Integer.toString(getBuyingPrice()), Integer.toString(getRent()), getSizeAsString()));
			sign.setLine(2, outputHandler.getPredifinedMessage("S_FOR_RENT_2",
					Integer.toString(getBuyingPrice()), Integer.toString(getRent()), getSizeAsString()));
			sign.setLine(3, outputHandler.getPredifinedMessage("S_FOR_RENT_3",
					Integer.toString(getBuyingPrice()), Integer.toString(getRent()), getSizeAsString()));

		} else { // neither for sale nor for rent
			sign.setLine(1, "");
			sign.setLine(2, "- - -");
			sign.setLine(3, "");
		}

		// Without this call the changed lines are not applied to the block in the world.
		sign.update();
	}

	/**
	 * Number of units the per-unit prices are multiplied by. For a 7x2x4 cuboid: REGION gives 1,
	 * M2 gives 7*2 = 14, and M3 gives 7*2*4 = 56. Any unit type other than REGION or M2 is charged
	 * as M3.
	 */
	private int getCostsMultiplier() {
		DefaultRegion.UnitType unitType = getUnitType(true);

		if (unitType == DefaultRegion.UnitType.REGION) {
			return 1;
		} else if (unitType == DefaultRegion.UnitType.M2) {
			if (worldGuardRegion instanceof ProtectedCuboidRegion) {
				return this.width * this.depth;
			} else { // polygonal regions
				return this.width;
			}
		} else { // M3
			return this.width * this.depth * this.height;
		}
	}

	/**
	 * Returns the size of the region as a formatted string for the signs.
	 * 
	 * @return For cuboid-regions: "(width)x(depth)x(height)" <br />
	 *         For polygons: "(blocks)x(height)" <br />
	 *         E.g.: for a cuboid region: "7x2x4" <br />
	 *         E.g.: for a polygon region: "15x1"
	 */
	public String getSizeAsString() {
		// Polygons print only width and height, since their width already holds the footprint's
		// block count.
		if (worldGuardRegion instanceof ProtectedCuboidRegion) {
			StringBuilder sb = new StringBuilder();
			sb.append(width);
			sb.append("x");
			sb.append(depth);
			sb.append("x");
			sb.append(height);
			return sb.toString();
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append(width);
			sb.append("x");
			sb.append(height);
			return sb.toString();
		}
	}

	/**
	 * Check if player has permission to buy this region
	 * 
	 * @param player
	 *            The player
	 * @return true, if player has permission to buy this region
	 */
	public boolean playerHasPermissionBuy(Player player) {
		// Resolution order: an explicit "buy.<region>" node grants at once. Otherwise this
		// region's own required flag decides if it is set. Then each parent is checked in list
		// order. Finally the defaults apply, using the general "buy" node.
		PermissionHandler perms = plugin.getPermissionHandler();
		if (perms.playerHasPermission(player, "buy." + getName())) {
			return true;
		} else { // permission node doesn't exist or is false
			// A set flag ends the search here. False lets everyone buy, and true denies anyone who
			// lacks the node checked above.
			if (isPermissionRequiredBuy() != null) {
				if (isPermissionRequiredBuy()) {
					return false;
				} else {
					return true;
				}
			}
		}
		// else: check inheritance
		for (ParentRegion parentRegion : getParentRegions()) {
			// The first parent whose node the player has, or whose flag is set, decides, so the
			// order of parentRegions matters.
			if (perms.playerHasPermission(player, "buy." + parentRegion.getName())) {
				return true;
			}
			if (parentRegion.isPermissionRequiredBuy() != null) {
				if (parentRegion.isPermissionRequiredBuy()) {
					return false;
				} else {
					return true;
				}
			}
		}
		// else: check defaults

		if (defaults.isPermissionRequiredBuy()) {
			// Only this last step falls back to the general "buy" node. Defaults must be set
			// before this runs.
			return perms.playerHasPermission(player, "buy");
		} else {
			return true;
		}
	}

	/**
	 * Check if player has permission to rent this region
	 * 
	 * @param player
	 *            The player
	 * @return true, if player has permission to rent this region
	 */
	public boolean playerHasPermissionRent(Player player) {
		// Same resolution order as playerHasPermissionBuy, using "rent" nodes.
		PermissionHandler perms = plugin.getPermissionHandler();
		if (perms.playerHasPermission(player, "rent." + getName())) {
			return true;
		} else { // permission node doesn't exist or is false
			if (isPermissionRequiredRent() != null) {
				if (isPermissionRequiredRent()) {
					return false;
				} else {
					return true;
				}
			}
		}
		// else: check inheritance
		for (ParentRegion parentRegion : getParentRegions()) {
			if (perms.playerHasPermission(player, "rent." + parentRegion.getName())) {
				return true;
			}
			if (parentRegion.isPermissionRequiredRent() != null) {
				if (parentRegion.isPermissionRequiredRent()) {
					return false;
				} else {
					return true;
				}
			}
		}
		// else: check defaults

		if (defaults.isPermissionRequiredRent()) {
			return perms.playerHasPermission(player, "rent");
		} else {
			return true;
		}
	}

	/**
	 * Get info about whether the specified player reached his/her limit of
	 * regions.
	 * 
	 * @param player
	 *            The player
	 * @return The MaxRegionsInfo from the region manager
	 */
	public MaxRegionsInfo getMaxRegionsInfo(Player player) {
		return regionManager.getMaxRegionsInfo(player, this);
	}

	/**
	 * The current price for this region
	 * 
	 * @return
	 */
	public int getBuyingPrice() {
		// Rounds up before truncating to int. At 0.3 per unit and a multiplier of 14, 4.2 becomes
		// 5. A null per-unit value at every level would fail on unboxing.
		return (int) Math.ceil(getBuyingPricePerUnitInherited() * getCostsMultiplier());
	}

	/**
	 * The current price to resell this region to the server
	 * 
	 * @return
	 */
	public int getSellingPrice() {
		return (int) Math.ceil(getSellingPricePerUnitInherited() * getCostsMultiplier());
	}

	/**
	 * The current taxes for rented regions.
	 * 
	 * @return
	 */
	public int getTaxes() {
		return (int) Math.ceil(getTaxesPerUnitInherited() * getCostsMultiplier());
	}

	/**
	 * The current rent for this region
	 * 
	 * @return
	 */
	public int getRent() {
		return (int) Math.ceil(getRentPerUnitInherited() * getCostsMultiplier());
	}

	/**
	 * @param defaults
	 */
	public void setDefaults(DefaultRegion defaults) {
		this.defaults = defaults;
	}

	public DefaultRegion getDefaults() {
		return defaults;

	}

	public void setSigns(ArrayList<Block> signs) {
		this.signs = signs;
	}

	public ArrayList<Block> getSigns() {
		return signs;
	}

	/**
	 * Set parent regions (ArrayList<>, not HashSet!), sorted
	 * 
	 * @param parentRegions
	 */
	public void setParentRegions(ArrayList<ParentRegion> parentRegions) {
		this.parentRegions = parentRegions;
	}

	public ArrayList<ParentRegion> getParentRegions() {
		return this.parentRegions;
	}

	/**
	 * Add a parent-region to this region
	 * 
	 * @param parentRegion
	 */
	public void addParentRegion(ParentRegion parentRegion) {
		// binarySearch needs parentRegions already sorted by ParentRegion's natural order. A
		// parent that compares equal to one in the list is not added again.
		int index = Collections.binarySearch(parentRegions, parentRegion);
		if (index < 0) {
			// A negative result encodes the insertion point as -(point) - 1. A result of -3 means
			// insert at index 2.
			parentRegions.add(-index - 1, parentRegion);
		}
	}

	/**
	 * Resort a parent-region in the list
	 * 
	 * @param parentRegion
	 *            The parent-region to resort; nothing happens if it isn't in
	 *            the list
	 */
	public void resortParentRegion(ParentRegion parentRegion) {
		// if item not found, remove-method does nothing -> no raise of error
		if (parentRegions.remove(parentRegion)) {
			// Removing and re-inserting moves an entry whose sort key changed back to its sorted
			// position. Without this the list stays unsorted for the binary search.
			addParentRegion(parentRegion);
		}
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getOwner() {
		return owner;
	}

	/**
	 * Change owner of the region permanently
	 * 
	 * @param newOwner
	 *            The name of the new owner <br>
	 *            Can be null, to remove the owner.
	 */
	public void changeOwner(String newOwner) {
		// Replaces all WorldGuard owners with at most this single player. A null newOwner leaves
		// the region with no owners.
		setOwner(newOwner);
		DefaultDomain wgOwners = new DefaultDomain();
		if (newOwner != null) {
			wgOwners.addPlayer(newOwner);
		}
		worldGuardRegion.setOwners(wgOwners);
		// Members are always cleared, including members the previous owner added.
		worldGuardRegion.setMembers(new DefaultDomain());
		updateSigns();
	}

	public void setIsBought(boolean isBought) {
		this.isBought = isBought;
	}

	public boolean isBought() {
		return isBought;
	}

	public void setLastWithdrawal(long lastWithdrawal) {
		this.lastWithdrawal = lastWithdrawal;
	}

	public long getLastWithdrawal() {
		return this.lastWithdrawal;
	}

	/**
	 * Sets the last-withdrawal-time to the current system time in seconds
	 */
	public void updateLastWithdrawal() {
		// Stored in whole seconds, which matches getLastWithdrawal. The division truncates the
		// milliseconds.
		this.lastWithdrawal = System.currentTimeMillis() / 1000l;
	}

	public void setGroundLevel(Integer groundLevel) {
		this.groundLevel = groundLevel;
	}

	public Integer getGroundLevel() {
		return groundLevel;
	}

	// ////////////////////////////////
	// Method for getting inherited properties
	// ////////////////////////////////

	/**
	 * 
	 * @return priority: region, parent region, default
	 */
	private Double getBuyingPricePerUnitInherited() {
		// A null at a level means unset there, so lookup falls through to the parents and then to
		// the defaults.
		if (getBuyingPricePerUnit() != null) {
			return getBuyingPricePerUnit();
		} // else:
		List<ParentRegion> parents = getParentRegions();
		Iterator<ParentRegion> iterator = parents.iterator();
		while (iterator.hasNext()) {
			ParentRegion parentRegion = iterator.next();
			if (parentRegion.getBuyingPricePerUnit() != null) {
				return parentRegion.getBuyingPricePerUnit();
			}
		}
		// else:
		return getDefaults().getBuyingPricePerUnit();
	}

	/**
	 * 
	 * @return priority: region, parent region, default
	 */
	private Double getSellingPricePerUnitInherited() {
		if (getSellingPricePerUnit() != null) {
			return getSellingPricePerUnit();
		} // else:
		List<ParentRegion> parents = getParentRegions();
		Iterator<ParentRegion> iterator = parents.iterator();
		while (iterator.hasNext()) {
			ParentRegion parentRegion = iterator.next();
			if (parentRegion.getSellingPricePerUnit() != null) {
				return parentRegion.getSellingPricePerUnit();
			}
		}
		// else:
		return getDefaults().getSellingPricePerUnit();
	}

	/**
	 * 
	 * @return priority: region, parent region, default
	 */
	private Double getTaxesPerUnitInherited() {
		if (getTaxesPerUnit() != null) {
			return getTaxesPerUnit();
		} // else:
		List<ParentRegion> parents = getParentRegions();
		Iterator<ParentRegion> iterator = parents.iterator();
		while (iterator.hasNext()) {
			ParentRegion parentRegion = iterator.next();
			if (parentRegion.getTaxesPerUnit() != null) {
				return parentRegion.getTaxesPerUnit();
			}
		}
		// else:
		return getDefaults().getTaxesPerUnit();
	}

	/**
	 * 
	 * @return priority: region, parent region, default
	 */
	private Double getRentPerUnitInherited() {
		if (getRentPerUnit() != null) {
			return getRentPerUnit();
		} // else:
		List<ParentRegion> parents = getParentRegions();
		Iterator<ParentRegion> iterator = parents.iterator();
		while (iterator.hasNext()) {
			ParentRegion parentRegion = iterator.next();
			if (parentRegion.getRentPerUnit() != null) {
				return parentRegion.getRentPerUnit();
			}
		}
		// else:
		return getDefaults().getRentPerUnit();
	}

	/**
	 * Use getUnitType(boolean)
	 * 
	 * @return
	 */
	@Override
	@Deprecated
	public DefaultRegion.UnitType getUnitType() {
		return super.getUnitType();
	}

	/**
	 * 
	 * @return priority: region, parent region, default
	 */
	public DefaultRegion.UnitType getUnitType(boolean inherit) {
		if (!inherit) {
			return super.getUnitType();
		}

		// Without inheritance only this region's own value is returned, which may be null. With
		// it, the first non-null value along region, parents and defaults wins.
		if (getUnitType(false) != null) {
			return getUnitType(false);
		} // else:
		List<ParentRegion> parents = getParentRegions();
		Iterator<ParentRegion> iterator = parents.iterator();
		while (iterator.hasNext()) {
			ParentRegion parentRegion = iterator.next();
			if (parentRegion.getUnitType() != null) {
				return parentRegion.getUnitType();
			}
		}
		// else:
		return getDefaults().getUnitType();
	}

	/**
	 * Use isBuyable(boolean)
	 * 
	 * @return
	 */
	@Override
	@Deprecated
	public Boolean isBuyable() {
		return super.isBuyable();
	}

	/**
	 * 
	 * @return priority: region, parent region, default
	 */
	public Boolean isBuyable(boolean inherit) {
		if (!inherit) {
			return super.isBuyable();
		}

		if (isBuyable(false) != null) {
			return isBuyable(false);
		} // else:
		List<ParentRegion> parents = getParentRegions();
		Iterator<ParentRegion> iterator = parents.iterator();
		while (iterator.hasNext()) {
			ParentRegion parentRegion = iterator.next();
			if (parentRegion.isBuyable() != null) {
				return parentRegion.isBuyable();
			}
		}
		// else:
		return getDefaults().isBuyable();
	}

	/**
	 * Use isRentable(boolean)
	 * 
	 * @return
	 */
	@Override
	@Deprecated
	public Boolean isRentable() {
		return super.isRentable();
	}

	/**
	 * 
	 * @return priority: region, parent region, default
	 */
	public Boolean isRentable(boolean inherit) {
		if (!inherit) {
			return super.isRentable();
		}

		if (isRentable() != null) {
			return isRentable();
		} // else:
		List<ParentRegion> parents = getParentRegions();
		Iterator<ParentRegion> iterator = parents.iterator();
		while (iterator.hasNext()) {
			ParentRegion parentRegion = iterator.next();
			if (parentRegion.isRentable() != null) {
				return parentRegion.isRentable();
			}
		}
		// else:
		return getDefaults().isRentable();
	}

	/**
	 * Use getAutoRebuild(boolean)
	 * 
	 * @return
	 */
	@Override
	@Deprecated
	public Boolean getAutoRebuild() {
		return super.getAutoRebuild();
	}

	/**
	 * 
	 * @return priority: region, parent region, default
	 */
	public Boolean getAutoRebuild(boolean inherit) {
		if (!inherit) {
			return super.getAutoRebuild();
		}

		if (getAutoRebuild() != null) {
			return getAutoRebuild();
		} // else:
		Iterator<ParentRegion> iterator = getParentRegions().iterator();
		while (iterator.hasNext()) {
			ParentRegion parentRegion = iterator.next();
			if (parentRegion.getAutoRebuild() != null) {
				return parentRegion.getAutoRebuild();
			}
		}
		// else:
		return getDefaults().getAutoRebuild();
	}

	/**
	 * Use getRebuildBlockId(boolean)
	 * 
	 * @return
	 */
	@Override
	@Deprecated
	public Integer getRebuildBlockId() {
		return super.getRebuildBlockId();
	}

	/**
	 * 
	 * @return priority: region, parent region, default
	 */
	public Integer getRebuildBlockId(boolean inherit) {
		if (!inherit) {
			return super.getRebuildBlockId();
		}

		if (getRebuildBlockId() != null) {
			return getRebuildBlockId();
		} // else:
		Iterator<ParentRegion> iterator = getParentRegions().iterator();
		while (iterator.hasNext()) {
			ParentRegion parentRegion = iterator.next();
			if (parentRegion.getRebuildBlockId() != null) {
				return parentRegion.getRebuildBlockId();
			}
		}
		// else:
		return getDefaults().getRebuildBlockId();
	}

	/**
	 * Use getRebuildPlusOperations(boolean)
	 * 
	 * @return
	 */
	@Override
	@Deprecated
	public String getRebuildPlusOperations() {
		return super.getRebuildPlusOperations();
	}

	/**
	 * 
	 * @return priority: region, parent region, default
	 */
	public String getRebuildPlusOperations(boolean inherit) {
		if (!inherit) {
			return super.getRebuildPlusOperations();
		}

		if (getRebuildPlusOperations() != null) {
			return getRebuildPlusOperations();
		} // else:
		Iterator<ParentRegion> iterator = getParentRegions().iterator();
		while (iterator.hasNext()) {
			ParentRegion parentRegion = iterator.next();
			if (parentRegion.getRebuildPlusOperations() != null) {
				return parentRegion.getRebuildPlusOperations();
			}
		}
		// else:
		return getDefaults().getRebuildPlusOperations();
	}
}
