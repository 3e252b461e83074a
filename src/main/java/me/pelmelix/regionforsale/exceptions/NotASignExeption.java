package me.pelmelix.regionforsale.exceptions;

/**
 * Thrown when a block that isn't a sign is added to a RFS-region as sign
 * 
 */
public class NotASignExeption extends Exception {
	private static final long serialVersionUID = 1592091054383306968L;

	/**
	 * The message is fixed; every instance reads the same.
	 */
	public NotASignExeption() {
		super("The given block isn't a sign");
	}
}
