// Stand-in for the Paper API's FileConfiguration: a YAML file read with SnakeYAML, whose dotted
// paths name nested keys; a missing or mistyped value gives the default.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    private final Map<?, ?> root;

    private FileConfiguration(Map<?, ?> root) { this.root = root == null ? Map.of() : root; }

    public static FileConfiguration load(File file) {
        if (!file.exists()) return new FileConfiguration(null);
        // A read error throws here, where Bukkit's YamlConfiguration.loadConfiguration logs it and
        // returns an empty configuration.
        try (Reader in = new FileReader(file)) {
            return new FileConfiguration(new Yaml().load(in));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    private Object get(String path) {
        Object node = root;
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> map)) return null;
            node = map.get(key);
        }
        return node;
    }

    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }
    public int getInt(String path, int def)             { return get(path) instanceof Number n ? n.intValue() : def; }
    public double getDouble(String path, double def)    { return get(path) instanceof Number n ? n.doubleValue() : def; }
    public long getLong(String path, long def)          { return get(path) instanceof Number n ? n.longValue() : def; }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    public List<String> getStringList(String path) {
        return get(path) instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of();
    }
}
