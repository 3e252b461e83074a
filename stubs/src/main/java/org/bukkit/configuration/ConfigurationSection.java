// Stand-in for the host server's configuration API (not the real one): only the members RegionForSale calls.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A node of nested values; paths use '.' to walk into child sections. Keys keep insertion order. */
public class ConfigurationSection {
	protected final Map<String, Object> values = new LinkedHashMap<>();

	/** Returns a copy, so callers may set/remove keys while iterating. */
	public Set<String> getKeys(boolean deep) {
		Set<String> keys = new LinkedHashSet<>();
		collectKeys("", deep, keys);
		return keys;
	}

	private void collectKeys(String prefix, boolean deep, Set<String> out) {
		for (Map.Entry<String, Object> e : values.entrySet()) {
			String full = prefix + e.getKey();
			out.add(full);
			if (deep && e.getValue() instanceof ConfigurationSection) {
				((ConfigurationSection) e.getValue()).collectKeys(full + ".", true, out);
			}
		}
	}

	public boolean isSet(String path) {
		return get(path) != null;
	}

	public Object get(String path) {
		// A null path gives null here, unlike Bukkit, which rejects a null path with an exception.
		if (path == null) {
			return null;
		}
		if (path.isEmpty()) {
			return this;
		}
		ConfigurationSection section = this;
		String[] parts = path.split("\\.", -1);
		for (int i = 0; i < parts.length - 1; i++) {
			Object child = section.values.get(parts[i]);
			if (!(child instanceof ConfigurationSection)) {
				return null;
			}
			section = (ConfigurationSection) child;
		}
		return section.values.get(parts[parts.length - 1]);
	}

	public void set(String path, Object value) {
		if (path == null || path.isEmpty()) {
			throw new IllegalArgumentException("Path cannot be empty");
		}
		String[] parts = path.split("\\.", -1);
		ConfigurationSection section = this;
		for (int i = 0; i < parts.length - 1; i++) {
			Object child = section.values.get(parts[i]);
			if (!(child instanceof ConfigurationSection)) {
				if (value == null) {
					return; // nothing to remove
				}
				child = new ConfigurationSection();
				section.values.put(parts[i], child);
			}
			section = (ConfigurationSection) child;
		}
		String last = parts[parts.length - 1];
		if (value == null) {
			section.values.remove(last);
		} else if (value instanceof Map) {
			// A Map value is turned into a new section here, unlike Bukkit, whose set stores the
			// map object as given.
			ConfigurationSection child = new ConfigurationSection();
			child.fillFromMap((Map<?, ?>) value);
			section.values.put(last, child);
		} else {
			section.values.put(last, value);
		}
	}

	public ConfigurationSection createSection(String path) {
		ConfigurationSection child = new ConfigurationSection();
		set(path, child);
		return child;
	}

	/** Adds every entry of the map, turning nested maps into sections. */
	protected void fillFromMap(Map<?, ?> map) {
		for (Map.Entry<?, ?> e : map.entrySet()) {
			String key = String.valueOf(e.getKey());
			Object value = e.getValue();
			if (key.isEmpty()) {
				continue; // not addressable by a path
			}
			if (value != null) {
				set(key, value); // a nested map becomes a section there
			}
		}
	}

	/** Converts this section (and nested ones, also inside lists) back to plain maps. */
	protected Map<String, Object> toMap() {
		Map<String, Object> map = new LinkedHashMap<>();
		for (Map.Entry<String, Object> e : values.entrySet()) {
			map.put(e.getKey(), toPlain(e.getValue()));
		}
		return map;
	}

	private static Object toPlain(Object value) {
		if (value instanceof ConfigurationSection) {
			return ((ConfigurationSection) value).toMap();
		}
		if (value instanceof List) {
			List<Object> list = new ArrayList<>();
			for (Object o : (List<?>) value) {
				list.add(toPlain(o));
			}
			return list;
		}
		return value;
	}

	public boolean isConfigurationSection(String path) {
		return get(path) instanceof ConfigurationSection;
	}

	public ConfigurationSection getConfigurationSection(String path) {
		Object v = get(path);
		return v instanceof ConfigurationSection ? (ConfigurationSection) v : null;
	}

	public boolean isInt(String path) {
		return get(path) instanceof Integer;
	}

	public boolean isLong(String path) {
		return get(path) instanceof Long;
	}

	public boolean isDouble(String path) {
		return get(path) instanceof Double;
	}

	public boolean isString(String path) {
		return get(path) instanceof String;
	}

	public boolean isBoolean(String path) {
		return get(path) instanceof Boolean;
	}

	public boolean isList(String path) {
		return get(path) instanceof List;
	}

	public int getInt(String path) {
		Object v = get(path);
		return v instanceof Number ? ((Number) v).intValue() : 0;
	}

	public long getLong(String path) {
		Object v = get(path);
		return v instanceof Number ? ((Number) v).longValue() : 0L;
	}

	public double getDouble(String path) {
		Object v = get(path);
		return v instanceof Number ? ((Number) v).doubleValue() : 0.0;
	}

	public String getString(String path) {
		Object v = get(path);
		// A section value gives null here, unlike Bukkit, which returns the section's text form.
		if (v == null || v instanceof ConfigurationSection) {
			return null;
		}
		return v.toString();
	}

	public boolean getBoolean(String path) {
		Object v = get(path);
		return v instanceof Boolean && (Boolean) v;
	}

	public List<String> getStringList(String path) {
		List<String> result = new ArrayList<>();
		Object v = get(path);
		if (v instanceof List) {
			for (Object o : (List<?>) v) {
				// Any non-null element is added as its text, unlike Bukkit, which keeps only
				// strings and primitive wrapper values.
				if (o != null) {
					result.add(o.toString());
				}
			}
		}
		return result;
	}
}
