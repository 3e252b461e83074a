// Stand-in for the host game server API (not the real one): only the members RegionForSale and the stand-in console call.
package org.bukkit.block;

/** wall-sign data 2/3/4/5 face -Z/+Z/-X/+X, so NORTH is -X, SOUTH +X, WEST +Z, EAST -Z */
public enum BlockFace {
	UP(0, 1, 0), DOWN(0, -1, 0), NORTH(-1, 0, 0), SOUTH(1, 0, 0), WEST(0, 0, 1), EAST(0, 0, -1);

	private final int modX, modY, modZ;

	BlockFace(int modX, int modY, int modZ) {
		this.modX = modX;
		this.modY = modY;
		this.modZ = modZ;
	}

	public int getModX() {
		return modX;
	}

	public int getModY() {
		return modY;
	}

	public int getModZ() {
		return modZ;
	}
}
