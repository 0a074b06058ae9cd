// Stand-in for the Bukkit API: a YAML file's values, read and written through SnakeYAML;
// a dotted path such as "first_join.permission" reaches a nested section.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * Holds no defaults, unlike Bukkit, whose getString and getBoolean fall back to defaults.
 */
public abstract class FileConfiguration {

    private Map<String, Object> root = new LinkedHashMap<>();

    private Object get(String path) {
        Object value = root;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map<?, ?> section)) {
                return null;
            }
            value = section.get(key);
        }
        return value;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String path) {
        return get(path) instanceof Boolean value && value;
    }

    public boolean isString(String path) {
        return get(path) instanceof String;
    }

    public List<String> getStringList(String path) {
        // Every element, nulls and maps too, becomes a string; Bukkit keeps only strings and
        // primitive wrappers.
        return get(path) instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of();
    }

    /**
     * A null value stays as an entry; Bukkit removes the key.
     */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        Map<String, Object> section = root;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            section = (Map<String, Object>) section.computeIfAbsent(keys[i], key -> new LinkedHashMap<>());
        }
        section.put(keys[keys.length - 1], value);
    }

    public void save(File file) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file.toPath(), new Yaml(options).dump(root));
    }

    @SuppressWarnings("unchecked")
    public void load(File file) throws FileNotFoundException, IOException, InvalidConfigurationException {
        try (InputStream in = new FileInputStream(file)) {
            Object loaded = new Yaml().load(in);
            root = loaded == null ? new LinkedHashMap<>() : (Map<String, Object>) loaded;
        } catch (YAMLException | ClassCastException e) {
            throw new InvalidConfigurationException(e);
        }
    }
}
