// Stand-in for the Bukkit API: a configuration read from and written to a YAML file by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Concrete here, unlike Bukkit's abstract FileConfiguration; save makes no parent folders, where
 * Bukkit's does.
 */
public class FileConfiguration extends ConfigurationSection {

    public FileConfiguration() {
        super(new LinkedHashMap<>());
    }

    public void load(final File file) throws IOException {
        try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            Map<String, Object> loaded = new Yaml().load(in);
            values.clear();
            if (loaded != null) {
                values.putAll(loaded);
            }
        }
    }

    public void save(final File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            new Yaml(options).dump(values, out);
        }
    }
}
