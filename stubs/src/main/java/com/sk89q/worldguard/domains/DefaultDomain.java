// Stand-in for the region plug-in (not the real one): a small working replacement with only the members RegionForSale and the stand-in console call.
package com.sk89q.worldguard.domains;

import java.util.Set;
import java.util.TreeSet;

/** a set of player names, compared ignoring case */
public class DefaultDomain {
	private final Set<String> players = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);

	public void addPlayer(String name) {
		players.add(name);
	}

	public void removePlayer(String name) {
		players.remove(name);
	}

	public boolean contains(String name) {
		return players.contains(name);
	}
}
