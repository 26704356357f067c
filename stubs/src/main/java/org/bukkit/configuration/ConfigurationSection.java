// Stand-in for the Bukkit API: nested values under dotted paths such as "warps.home.x".
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Values are nested maps walked by dotted keys.
 */
public class ConfigurationSection {

    protected final Map<String, Object> values;

    public ConfigurationSection(final Map<String, Object> values) {
        this.values = values;
    }

    public boolean contains(final String path) {
        return get(path) != null;
    }

    public String getString(final String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public double getDouble(final String path) {
        return get(path) instanceof Number number ? number.doubleValue() : 0;
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(final String path) {
        return get(path) instanceof Map<?, ?> map ? new ConfigurationSection((Map<String, Object>) map) : null;
    }

    // The keys directly under this section, in their order in the file.
    public Set<String> getKeys(final boolean deep) {
        // The deep flag is ignored, unlike Bukkit, which with true also lists nested paths; this
        // returns the live key set, where Bukkit returns a copy.
        return values.keySet();
    }

    // Sets the value at the path, creating the sections on the way; null removes it.
    @SuppressWarnings("unchecked")
    public void set(final String path, final Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> section = values;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(section.get(keys[i]) instanceof Map)) {
                if (value == null) {
                    return;
                }
                section.put(keys[i], new LinkedHashMap<String, Object>());
            }
            section = (Map<String, Object>) section.get(keys[i]);
        }
        if (value == null) {
            section.remove(keys[keys.length - 1]);
        } else {
            section.put(keys[keys.length - 1], value);
        }
    }

    private Object get(final String path) {
        Object value = values;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map<?, ?> map)) {
                return null;
            }
            value = map.get(key);
        }
        return value;
    }
}
