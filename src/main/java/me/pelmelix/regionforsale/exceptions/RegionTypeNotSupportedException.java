package me.pelmelix.regionforsale.exceptions;

/**
 * Exception thrown when the type of a region is not supported
 * 
 */
public class RegionTypeNotSupportedException extends Exception {

	/**
	 * The message is fixed and doesn't name the region or its type.
	 */
	public RegionTypeNotSupportedException() {
		super(
				"The type of the given region is not supported for this operation!");
	}

	private static final long serialVersionUID = 8240763409300404469L;

}
