package me.pelmelix.regionforsale.regions;

/**
 * Stores information about a vacated region
 */
public class VacatedRegionInfo implements Comparable<VacatedRegionInfo> {

	/** name of the player, who was the owner of the region */
	private String playerName;
	/** name of the world, where the region is situated */
	private String world;
	/** name of the region */
	private String region;

	/**
	 * Create a new VacatedRegionInfo
	 * 
	 * @param world
	 *            name of the world, where the region is situated
	 * @param region
	 *            name of the region
	 */
	public VacatedRegionInfo(String world, String region) {
		// With this constructor playerName stays null, so such an instance cannot be used with
		// compareTo.
		this.world = world;
		this.region = region;
	}

	/**
	 * Create a new VacatedRegionInfo
	 * 
	 * @param region
	 *            The region, which contains needed values (owner, world and
	 *            region name)
	 */
	public VacatedRegionInfo(TradeableRegion region) {
		// The region must have an owner, or toLowerCase fails. The name is lower-cased so owners
		// that differ only in case sort together.
		this.playerName = region.getOwner().toLowerCase();
		this.world = region.getWorld().getName();
		this.region = region.getName();
	}

	/**
	 * Get the name of the player, who was the owner of the region
	 */
	public String getPlayerName() {
		return playerName;
	}

	/**
	 * Get the name of the world, where the region is situated
	 */
	public String getWorldName() {
		return world;
	}

	/**
	 * Get the name of the region
	 */
	public String getRegionName() {
		return region;
	}

	@Override
	public int compareTo(VacatedRegionInfo other) {
		// Sorts by former owner only. Entries for different regions of the same player compare as
		// equal.
		return this.playerName.compareTo(other.getPlayerName());
	}
}
