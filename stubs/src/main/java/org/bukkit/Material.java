// Stand-in for the host game server API (not the real one): only the members RegionForSale and the stand-in console call.
package org.bukkit;

public enum Material {
	AIR(0), STONE(1), GRASS(2), DIRT(3), COBBLESTONE(4), WOOD(5), BEDROCK(7), WATER(9), SAND(12), GRAVEL(13), LOG(17),
	LEAVES(18), GLASS(20), SIGN_POST(63), WALL_SIGN(68), FENCE(85);

	private final int id;

	Material(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/** null for an id without a constant */
	public static Material getMaterial(int id) {
		for (Material m : values())
			if (m.id == id)
				return m;
		return null;
	}

	/** by name, ignoring case; null if there is none */
	public static Material getMaterial(String name) {
		for (Material m : values())
			if (m.name().equalsIgnoreCase(name))
				return m;
		return null;
	}
}
