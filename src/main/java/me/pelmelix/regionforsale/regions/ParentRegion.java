package me.pelmelix.regionforsale.regions;

import com.sk89q.worldedit.BlockVector;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

/**
 * Natural order puts higher priority first. At equal priority, a region inside another sorts
 * before the enclosing one.
 */
public class ParentRegion extends ExistingRegion implements Comparable<ParentRegion> {
	static final String PRIORITY_PATH ="info.priority";

	private int priority = 0; //default priority
	
	public ParentRegion(ProtectedRegion relatedRegion, RfsRegionManager regionManager){
		super(relatedRegion, regionManager);
	}
	
	/**
	 * With update false only the value is stored. Already sorted parent lists and signs keep the
	 * old order until refreshed.
	 */
	public void setPriority(int priority, boolean update) {
		this.priority = priority;
		if(update){
			// re-sort lists of all related child regions, because priority affects the sorting
			for(TradeableRegion region: regionManager.getRegions().values()){
				// Scans every tradeable region of this world. Only those listing this parent are
				// resorted.
				if(region.getParentRegions().contains(this)){
					region.resortParentRegion(this);
				}
			}
			// Runs after all resorting, so signs are refreshed once the lists are in the new
			// order.
			updateChildrenSigns();
		}
	}

	public int getPriority() {
		return priority;
	}

	/** 
	 * If 2 regions with equal priority are compared and neither contains the other, or they have the
	 * same bounds, the result will be 0
	 * 
	 */
	public int compareTo(ParentRegion other)  {	
		// compare priorities first
		if(other.getPriority() > this.getPriority()){
			return 1;
		}else if(other.getPriority() < this.getPriority()){
			return -1;
		}
		
		// True means other lies inside this, so this, the outer region, sorts after the inner one.
		if(isInside(this, other) && !isInside(other, this)){
			return 1;
		}
		if(isInside(other, this) && !isInside(this, other)){
			return -1;
		}
		
		// Case: priorities are equal & neither region lies inside only the other -> cant sort them
		return 0;
	}
	
	// checks if 'other' is completely inside 'region'
	private boolean isInside(ParentRegion region, ParentRegion other){
		BlockVector min = region.getWorldGuardRegion().getMinimumPoint();
		BlockVector max = region.getWorldGuardRegion().getMaximumPoint();
		BlockVector other_min = other.getWorldGuardRegion().getMinimumPoint();
		BlockVector other_max = other.getWorldGuardRegion().getMaximumPoint();
		
		// A missing bound is treated as not containing.
		if((min == null) || (max == null) || (other_min == null) || (other_max == null)){
			return false;
		}
		
		// Bounds are inclusive on all three axes. Region 0..10 contains region 0..10 as well as
		// region 2..8.
		if((min.getX() <= other_min.getX()) && (max.getX() >= other_max.getX()) &&
		   (min.getY() <= other_min.getY()) && (max.getY() >= other_max.getY()) &&
		   (min.getZ() <= other_min.getZ()) && (max.getZ() >= other_max.getZ())){
			return true;
		}else{
			return false;
		}
	}
	
	
	public void updateChildrenSigns(){
		// update signs of all existing regions of the world, if one (or more) of the parent regions is this one
		for(TradeableRegion region: regionManager.getRegions().values()){
			if(region.getParentRegions().contains(this)){
				region.updateSigns();
			}
		}
	}
}
