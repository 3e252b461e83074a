// Stand-in for the host game server API (not the real one): only the members RegionForSale and the stand-in console call.
package org.bukkit.block;

public class BlockState {
	protected final Block block;
	private final int typeId;

	BlockState(Block block) {
		this.block = block;
		this.typeId = block.getTypeId();
	}

	/** writes the snapshot back; false if the block changed its type meanwhile */
	public boolean update() {
		return block.getTypeId() == typeId;
	}
}
