/*
 * Orders parent regions alphabetically by their WorldGuard id, case-sensitively, using
 * String.compareTo.
 */
package me.pelmelix.regionforsale.regions;

import java.util.Comparator;

/**
 * Sorts parent regions by name
 *
 */
public class ParentRegionNameComperator implements Comparator<ParentRegion> {

	@Override
	public int compare(ParentRegion p1, ParentRegion p2) {
		return p1.getName().compareTo(p2.getName());
	}

}
