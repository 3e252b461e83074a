/*
 * Holds a region's economy, permission and rebuild settings together with the config keys they are
 * read from. Every setting is a boxed value with a plain getter and setter, so it stays null until
 * set. The per-group limit map is the exception: it is exposed by reference and filled in place.
 * Instances serve as templates through clone, which copies every value but gives the copy its own
 * group map.
 */
package me.pelmelix.regionforsale.regions;

import java.util.HashMap;

/**
 * Implementing Cloneable is what lets super.clone in clone succeed instead of throwing
 * CloneNotSupportedException.
 */
public class DefaultRegion implements Cloneable{

	// Config paths
	static final String UNIT_TYPE_PATH = "economic-settings.unit-type";
	/**
	 * Dots step into nested config sections, so this path reads buying-price inside costs-per-unit
	 * inside economic-settings.
	 */
	static final String BUYING_PRICE_PATH = "economic-settings.costs-per-unit.buying-price";
	static final String SELLING_PRICE_PATH = "economic-settings.costs-per-unit.selling-price";
	static final String TAXES_PATH = "economic-settings.costs-per-unit.taxes";
	static final String RENT_PATH = "economic-settings.costs-per-unit.rent";
	static final String IS_BUYABLE_PATH = "economic-settings.buyable";
	static final String IS_RENTABLE_PATH = "economic-settings.rentable";
	
	static final String IS_PERMISSION_REQUIRED_BUY_PATH = "permissions.permission-required-buy";
	static final String IS_PERMISSION_REQUIRED_RENT_PATH = "permissions.permission-required-rent";
	static final String MAX_REGIONS_PER_PLAYER_PATH = "permissions.max-regions-per-player";
	static final String MAX_REGIONS_PER_PLAYER_GROUPS_PATH = "permissions.max-regions-per-player-groups";
	
	static final String AUTO_REBUILD_PATH = "region-rebuilding.auto-rebuild";
	static final String AUTO_REBUILD_BLOCK_ID_PATH ="region-rebuilding.block-id";
	static final String AUTO_REBUILD_PLUS_OPERATIONS_PATH ="region-rebuilding.rebuildPlus-operations";

	// Economy
	public enum UnitType {REGION, M2, M3};
	/**
	 * Null until setUnitType is called; no default is applied here.
	 */
	private UnitType unitType;
	/**
	 * Boxed, so a getter can return null, and unboxing that into a double throws
	 * NullPointerException.
	 */
	private Double buyingPricePerUnit;
	private Double sellingPricePerUnit;
	private Double taxesPerUnit;
	private Double rentPerUnit;
	/**
	 * Boolean rather than boolean, so a caller testing isBuyable in a condition gets a
	 * NullPointerException while it is unset.
	 */
	private Boolean isBuyable;
	private Boolean isRentable;

	// Permissions
	private Boolean isPermissionRequiredBuy;
	private Boolean isPermissionRequiredRent;
	private Integer maxRegionsPerPlayer;
	/**
	 * Created once (a clone gets its own copy) and never replaced. Callers fill it in place through
	 * getMaxRegionsPerPlayerGroups, so it starts empty.
	 */
	private HashMap<String, Integer> maxRegionsPerPlayerGroups = new HashMap<String, Integer>();

	// rebuilding
	private Boolean autoRebuild;
	private Integer rebuildBlockId;
	private String rebuildPlusOperations;
	
	/**
	 * Every field reference is copied, but the clone gets its own copy of the
	 * maxRegionsPerPlayerGroups map, so a put on either one doesn't show in the other.
	 */
	public Object clone(){
		// Stays null only if super.clone threw, which Cloneable prevents; the cast that follows
		// relies on that.
		Object theClone = null;
		try{ theClone = super.clone(); }catch(CloneNotSupportedException e){ }
		((DefaultRegion) theClone).maxRegionsPerPlayerGroups = new HashMap<String, Integer>(maxRegionsPerPlayerGroups);
		return theClone;
	}
	
	// Getters & setters
	public void setUnitType(UnitType unitType){
		this.unitType = unitType;
	}
	public UnitType getUnitType(){
		return unitType;
	}
	
	public void setBuyingPricePerUnit(Double buyingPrice){
		buyingPricePerUnit = buyingPrice;
	}
	public Double getBuyingPricePerUnit(){
		return buyingPricePerUnit;
	}
	
	public void setSellingPricePerUnit(Double sellingPrice){
		sellingPricePerUnit = sellingPrice;
	}
	public Double getSellingPricePerUnit(){
		return sellingPricePerUnit;
	}
	
	public void setTaxesPerUnit(Double taxes){
		taxesPerUnit = taxes;
	}
	public Double getTaxesPerUnit(){
		return taxesPerUnit;
	}
	
	public void setRentPerUnit(Double rent){
		rentPerUnit = rent;
	}
	public Double getRentPerUnit(){
		return rentPerUnit;
	}
	
	public void setIsBuyable(Boolean isBuyable){
		this.isBuyable = isBuyable;
	}
	/**
	 * Returns the boxed field as is, so null means the setting was never set.
	 */
	public Boolean isBuyable(){
		return isBuyable;
	}
	
	public void setIsRentable(Boolean isRentable){
		this.isRentable = isRentable;
	}
	public Boolean isRentable(){
		return isRentable;
	}
	
	public void setIsPermissionRequiredBuy(Boolean isPermissionRequiredBuy){
		this.isPermissionRequiredBuy = isPermissionRequiredBuy;
	}
	public Boolean isPermissionRequiredBuy(){
		return isPermissionRequiredBuy;
	}
	
	public void setIsPermissionRequiredRent(Boolean isPermissionRequiredRent){
		this.isPermissionRequiredRent = isPermissionRequiredRent;
	}
	public Boolean isPermissionRequiredRent(){
		return isPermissionRequiredRent;
	}
	
	public void setMaxRegionsPerPlayer(Integer maxRegionsPerPlayer){
		this.maxRegionsPerPlayer = maxRegionsPerPlayer;
	}
	public Integer getMaxRegionsPerPlayer(){
		return maxRegionsPerPlayer;
	}

	/**
	 * Returns the live field, so putting or removing entries changes this region directly; nothing
	 * here checks the keys or values.
	 */
	public HashMap<String, Integer> getMaxRegionsPerPlayerGroups(){
		return maxRegionsPerPlayerGroups;
	}
	
	public Boolean getAutoRebuild() {
		return autoRebuild;
	}
	public void setAutoRebuild(Boolean autoRebuild) {
		this.autoRebuild = autoRebuild;
	}
	
	/**
	 * May be null, since the field is boxed and has no initial value.
	 */
	public Integer getRebuildBlockId() {
		return rebuildBlockId;
	}
	public void setRebuildBlockId(Integer rebuildBlockId) {
		this.rebuildBlockId = rebuildBlockId;
	}
	
	/**
	 * Returned exactly as set; this class does not parse the operations string.
	 */
	public String getRebuildPlusOperations() {
		return rebuildPlusOperations;
	}
	public void setRebuildPlusOperations(String rebuildPlusOperations) {
		this.rebuildPlusOperations = rebuildPlusOperations;
	}
}
