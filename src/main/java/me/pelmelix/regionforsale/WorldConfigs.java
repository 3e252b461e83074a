/*
 * Holds one world's three YAML configurations (main, parent regions, regions) together with the
 * files the two region configurations belong to; it only stores and returns them and does no
 * loading or saving itself.
 */
package me.pelmelix.regionforsale;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * container-class for all worldspecific configs
 * 
 */
public class WorldConfigs {

	private YamlConfiguration main, parentRegions, regions;
	private File regionsFile, parentRegionsFile;

	/**
	 * The constructor takes the parent-regions file before the regions file, the reverse of the
	 * field order above.
	 */
	public WorldConfigs(YamlConfiguration main,
			YamlConfiguration parentRegions, YamlConfiguration regions,
			File parentRegionsFile, File regionsFile) {
		this.main = main;
		this.parentRegions = parentRegions;
		this.regions = regions;
		this.regionsFile = regionsFile;
		this.parentRegionsFile = parentRegionsFile;
	}

	public YamlConfiguration getWorldMainConfig() {
		return main;
	}

	public YamlConfiguration getParentRegionsConfig() {
		return parentRegions;
	}

	public YamlConfiguration getRegionsConfig() {
		return regions;
	}

	public File getRegionsFile() {
		return regionsFile;
	}

	public File getParentRegionsFile() {
		return parentRegionsFile;
	}
}
