// Stand-in for the server.
package org.bukkit.configuration.file;

import java.util.*;

/**
 * Unlike the server, a dotted path does not reach into nested sections; only top-level keys are
 * found.
 */
public class FileConfiguration extends HashMap<String, Object> {
    public boolean getBoolean(String path) { return Boolean.TRUE.equals(get(path)); }

    public String getString(String path, String def) { return Objects.toString(get(path), def); }

    public List<String> getStringList(String path) {
        return get(path) instanceof List ? (List<String>) get(path) : List.of();
    }
}
