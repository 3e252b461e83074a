/*
 * Pairs a region limit with how many regions a player holds.
 */
package me.pelmelix.regionforsale.regions;

public class MaxRegionsInfo {

	private int limit;
	private int playerHas;
	
	public MaxRegionsInfo(int limit, int playerHas){
		this.limit = limit;
		this.playerHas = playerHas;
	}
	
	public boolean isLimitReached(){
		// Zero or less means no limit.
		if(limit <= 0){
			return false;
		}
		if(playerHas >= limit){
			return true;
		}
		return false;
	}
	
	public int getLimit(){
		return limit;
	}
	
	public int getAmountPlayerHas(){
		return playerHas;
	}
	
}
