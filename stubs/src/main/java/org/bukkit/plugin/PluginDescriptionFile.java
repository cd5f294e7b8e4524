// Stand-in for Bukkit's PluginDescriptionFile: what a plug-in's plugin.yml says.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
    private final Map<String, Object> description;

    public PluginDescriptionFile(InputStream stream) {
        description = new Yaml().load(stream);
    }

    public String getName() {
        return description.get("name").toString();
    }

    public String getVersion() {
        return description.get("version").toString();
    }

    public String getMain() {
        return description.get("main").toString();
    }

    @SuppressWarnings("unchecked")
    public List<String> getAuthors() {
        // With neither an authors nor an author key this throws, where Bukkit gives an empty list.
        return description.containsKey("authors") ? (List<String>) description.get("authors") : List.of(description.get("author").toString());
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        return (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
    }
}
