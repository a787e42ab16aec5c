// Stand-in for Bukkit's YamlConfiguration: loads a UTF-8 YAML file; a missing file loads empty.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    private YamlConfiguration(Map<?, ?> root) { super(root); }

    public static YamlConfiguration loadConfiguration(File file) {
        if (!file.exists()) return new YamlConfiguration(Map.of());
        try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            Map<?, ?> root = new Yaml().load(in);
            return new YamlConfiguration(root == null ? Map.of() : root);
        } catch (IOException e) {
            // An unreadable file throws here; Bukkit logs the error and returns an empty
            // configuration.
            throw new IllegalStateException("cannot read " + file, e);
        }
    }
}
