// Stand-in for the region plug-in (not the real one): a small working replacement with only the members RegionForSale and the stand-in console call.
package com.sk89q.worldedit;

public class BlockVector extends Vector {
	public BlockVector(int x, int y, int z) {
		super(x, y, z);
	}
}
