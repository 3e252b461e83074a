package me.pelmelix.regionforsale.exceptions;

/**
 * Exception thrown when trying to get a not-set y-level of the ground
 * 
 */
public class GroundLevelNotSetException extends Exception {

	/**
	 * Carries no message; callers must handle it themselves.
	 */
	private static final long serialVersionUID = -4723306304415359495L;

}
