// Stand-in for the Bukkit API (Spigot 1.20.4), which is not served here.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** Paths use '.'; a section is a view on its part of the same tree. */
public abstract class FileConfiguration implements ConfigurationSection {
    Map<String, Object> map = new LinkedHashMap<>();
    String header;

    private Object get(String path) {
        Object value = map;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(key);
        }
        return value;
    }

    /** The keys directly under this section; nothing here asks for deep ones. */
    public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(map.keySet()); }

    public boolean contains(String path) { return get(path) != null; }

    public boolean isSet(String path) { return get(path) != null; }

    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    public int getInt(String path) { return getInt(path, 0); }

    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }

    public long getLong(String path, long def) { return get(path) instanceof Number n ? n.longValue() : def; }

    public double getDouble(String path) { return getDouble(path, 0); }

    public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }

    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            // Every element becomes text here, a null as "null" and a nested map as its printed
            // form, while Bukkit keeps only strings and primitive wrappers.
            values.forEach(value -> list.add(String.valueOf(value)));
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        if (!(get(path) instanceof Map)) {
            return null;
        }
        YamlConfiguration section = new YamlConfiguration();
        section.map = (Map<String, Object>) get(path);
        return section;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        Map<String, Object> parent = map;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(parent.get(keys[i]) instanceof Map)) {
                parent.put(keys[i], new LinkedHashMap<String, Object>());
            }
            parent = (Map<String, Object>) parent.get(keys[i]);
        }
        if (value == null) {
            parent.remove(keys[keys.length - 1]);
        } else {
            parent.put(keys[keys.length - 1], value);
        }
    }

    /** Kept only where the path has no value, as a copied default is. */
    public void addDefault(String path, Object value) {
        // The value joins the saved values at once, so save writes it even without copyDefaults,
        // while Bukkit keeps defaults apart and writes them only after copyDefaults(true).
        if (!contains(path)) {
            set(path, value);
        }
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        String text = new Yaml(options).dump(map);
        if (header != null) {
            text = "# " + header.replace("\n", "\n# ") + "\n" + text;
        }
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
    }
}
