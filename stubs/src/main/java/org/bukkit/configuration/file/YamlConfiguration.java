// Stand-in for the host server's configuration API (not the real one): only the members RegionForSale calls.
package org.bukkit.configuration.file;

import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {

	public YamlConfiguration() {
	}

	private Yaml yaml() {
		DumperOptions dump = new DumperOptions();
		dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		dump.setIndent(options().indent());
		dump.setAllowUnicode(true);
		dump.setWidth(Integer.MAX_VALUE);
		return new Yaml(new SafeConstructor(new LoaderOptions()), new Representer(dump), dump);
	}

	@Override
	protected Map<?, ?> parse(String text) throws InvalidConfigurationException {
		Object root;
		try {
			root = yaml().load(text);
		} catch (YAMLException e) {
			throw new InvalidConfigurationException(e);
		}
		if (root == null) {
			return null;
		}
		if (!(root instanceof Map)) {
			throw new InvalidConfigurationException("Top level is not a mapping");
		}
		return (Map<?, ?>) root;
	}

	/**
	 * No header lines are written above the values, unlike Bukkit's YamlConfiguration, which
	 * prepends the configured header.
	 */
	@Override
	protected String saveToString() {
		Map<String, Object> map = toMap();
		if (map.isEmpty()) {
			return "";
		}
		return yaml().dump(map);
	}
}
