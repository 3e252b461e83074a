/*
 * Records an offer to sell a TradeableRegion at a fixed price, with the owner and bought state at
 * that moment. isValid rejects the offer once it is cancelled or stale, or once either of those
 * has changed.
 */
package me.pelmelix.regionforsale.regions;

public class OfferForSale {

	private TradeableRegion region;
	private double price;
	private int timestamp;
	private boolean canceled;
	private String provider;
	private boolean isBought;
	
	public OfferForSale(TradeableRegion region ,double price){
		canceled = false;
		this.region = region;
		this.price = price;
		// Creation time in whole seconds since the epoch; an offer made at second 1000 turns
		// invalid from second 1031.
		timestamp =  (int) (System.currentTimeMillis()/1000);
		provider = region.getOwner();
		isBought = region.isBought();
	}
	
	public TradeableRegion getRegion(){
		return region;
	}
	
	public double getPrice(){
		return price;
	}
	
	public String getProvider(){
		return provider;
	}
	
	public boolean isValid(){
		if(canceled){
			return false;
		}
//		30 seconds till offer gets invalid
		if(timestamp < (int)(System.currentTimeMillis()/1000) - 30){
			return false;
		}
		if(provider != region.getOwner()){
			return false;
		}
		if(isBought != region.isBought()){
			return false;
		}
		
		return true;
	}
	
	public void cancel(){
		canceled = true;
	}
}
