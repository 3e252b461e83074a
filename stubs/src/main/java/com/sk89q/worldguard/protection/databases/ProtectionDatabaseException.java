// Stand-in for the region plug-in (not the real one): a small working replacement with only the members RegionForSale and the stand-in console call.
package com.sk89q.worldguard.protection.databases;

public class ProtectionDatabaseException extends Exception {
	private static final long serialVersionUID = 1L;
}
