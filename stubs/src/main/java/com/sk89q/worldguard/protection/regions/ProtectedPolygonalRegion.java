// Stand-in for the region plug-in (not the real one): a small working replacement with only the members RegionForSale and the stand-in console call.
package com.sk89q.worldguard.protection.regions;

import java.util.List;

import com.sk89q.worldedit.BlockVector;
import com.sk89q.worldedit.BlockVector2D;

/** the blocks inside a polygon of x/z points (edges included) from minY to maxY */
public class ProtectedPolygonalRegion extends ProtectedRegion {
	private final List<BlockVector2D> points;

	public ProtectedPolygonalRegion(String id, List<BlockVector2D> points, int minY, int maxY) {
		super(id);
		this.points = points;
		int minX = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
		for (BlockVector2D p : points) {
			minX = Math.min(minX, p.getBlockX());
			maxX = Math.max(maxX, p.getBlockX());
			minZ = Math.min(minZ, p.getBlockZ());
			maxZ = Math.max(maxZ, p.getBlockZ());
		}
		min = new BlockVector(minX, Math.min(minY, maxY), minZ);
		max = new BlockVector(maxX, Math.max(minY, maxY), maxZ);
	}

	public boolean contains(int x, int y, int z) {
		if (y < min.getBlockY() || y > max.getBlockY())
			return false;
		boolean inside = false;
		for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
			int xi = points.get(i).getBlockX(), zi = points.get(i).getBlockZ();
			int xj = points.get(j).getBlockX(), zj = points.get(j).getBlockZ();
			// on an edge
			if ((long) (x - xi) * (zj - zi) == (long) (z - zi) * (xj - xi) && x >= Math.min(xi, xj) && x <= Math.max(xi, xj)
					&& z >= Math.min(zi, zj) && z <= Math.max(zi, zj))
				return true;
			// even-odd crossing of a ray towards +x
			if ((zi > z) != (zj > z) && x < (double) (xj - xi) * (z - zi) / (zj - zi) + xi)
				inside = !inside;
		}
		return inside;
	}
}
