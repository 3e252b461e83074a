// Stand-in for the host server's configuration API (not the real one): only the members RegionForSale calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;

public abstract class FileConfiguration extends ConfigurationSection {
	private final FileConfigurationOptions options = new FileConfigurationOptions();

	public FileConfigurationOptions options() {
		return options;
	}

	public void load(File file) throws FileNotFoundException, IOException, InvalidConfigurationException {
		if (file == null) {
			throw new IllegalArgumentException("File cannot be null");
		}
		if (!file.isFile()) {
			throw new FileNotFoundException(file.getPath());
		}
		loadFromString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	public void load(InputStream in) throws IOException, InvalidConfigurationException {
		if (in == null) {
			throw new IllegalArgumentException("Stream cannot be null");
		}
		loadFromString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
	}

	public void save(File file) throws IOException {
		if (file == null) {
			throw new IllegalArgumentException("File cannot be null");
		}
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		Files.write(file.toPath(), saveToString().getBytes(StandardCharsets.UTF_8));
	}

	/** Parses the text first; the current content is replaced only if parsing succeeds. */
	private void loadFromString(String text) throws InvalidConfigurationException {
		Map<?, ?> parsed = parse(text);
		values.clear();
		if (parsed != null) {
			fillFromMap(parsed);
		}
	}

	/** Returns the top-level mapping, or null for an empty document. */
	protected abstract Map<?, ?> parse(String text) throws InvalidConfigurationException;

	protected abstract String saveToString();
}
