// Stand-in for the host game server API (not the real one): only the members RegionForSale and the stand-in console call.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

/** One place of a world: type id, data and, for signs, four lines. */
public class Block {
	private final World world;
	private final int x, y, z;
	private int typeId;
	private byte data;
	final String[] lines = { "", "", "", "" };

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Material getType() {
		return Material.getMaterial(typeId);
	}

	public int getTypeId() {
		return typeId;
	}

	public byte getData() {
		return data;
	}

	public void setData(byte data) {
		this.data = data;
	}

	public void setType(Material type) {
		setTypeId(type.getId());
	}

	/** a new type drops the data and the sign lines */
	public synchronized boolean setTypeId(int id) {
		typeId = id;
		data = 0;
		java.util.Arrays.fill(lines, "");
		return true;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	public World getWorld() {
		return world;
	}

	public Location getLocation() {
		return new Location(world, x, y, z);
	}

	public Block getRelative(BlockFace face) {
		return world.getBlockAt(x + face.getModX(), y + face.getModY(), z + face.getModZ());
	}

	/** a snapshot: a Sign for sign posts and wall signs */
	public synchronized BlockState getState() {
		if (typeId == Material.SIGN_POST.getId() || typeId == Material.WALL_SIGN.getId())
			return new Sign(this);
		return new BlockState(this);
	}

	/** the block becomes air (no drops in the stand-in) */
	public boolean breakNaturally() {
		boolean wasSomething = typeId != 0;
		setTypeId(0);
		return wasSomething;
	}

	public synchronized String[] getLinesCopy() {
		return lines.clone();
	}
}
