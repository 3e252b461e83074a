// Stand-in for the host server's configuration API (not the real one): only the members RegionForSale calls.
package org.bukkit.configuration.file;

public class FileConfigurationOptions {
	private int indent = 2;

	public int indent() {
		return indent;
	}

	public FileConfigurationOptions indent(int value) {
		if (value < 1) {
			throw new IllegalArgumentException("Indent must be at least 1");
		}
		indent = value;
		return this;
	}
}
