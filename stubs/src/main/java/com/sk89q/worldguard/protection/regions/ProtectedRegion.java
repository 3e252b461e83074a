// Stand-in for the region plug-in (not the real one): a small working replacement with only the members RegionForSale and the stand-in console call.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.BlockVector;
import com.sk89q.worldguard.domains.DefaultDomain;

public abstract class ProtectedRegion {
	private final String id;
	protected BlockVector min, max;
	private int priority;
	private DefaultDomain owners = new DefaultDomain();
	private DefaultDomain members = new DefaultDomain();

	protected ProtectedRegion(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public BlockVector getMinimumPoint() {
		return min;
	}

	public BlockVector getMaximumPoint() {
		return max;
	}

	public abstract boolean contains(int x, int y, int z);

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public DefaultDomain getOwners() {
		return owners;
	}

	public void setOwners(DefaultDomain owners) {
		this.owners = owners;
	}

	public DefaultDomain getMembers() {
		return members;
	}

	public void setMembers(DefaultDomain members) {
		this.members = members;
	}
}
