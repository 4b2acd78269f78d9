// Stand-in for the platform: the whole metadata of a form or entity (classpath metadata/NAME.json).
package kd.bos.entity;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {
    private final String entity;
    private final List<String> plugins;
    private final Map<String, DynamicObjectType> entries;
    private final Map<String, Map<String, String>> operations;

    public MainEntityType(String name, String entity, List<String> plugins, Map<String, String> fields,
            Map<String, DynamicObjectType> entries, Map<String, Map<String, String>> operations) {
        super(name, fields);
        this.entity = entity == null ? name : entity;
        this.plugins = plugins == null ? Collections.<String>emptyList() : plugins;
        this.entries = entries == null ? Collections.<String, DynamicObjectType>emptyMap() : entries;
        this.operations = operations == null ? Collections.<String, Map<String, String>>emptyMap() : operations;
    }

    /** The entity whose records this form lists: its own name unless the metadata gives an alias. */
    public String getEntity() {
        return entity;
    }

    public List<String> getPlugins() {
        return plugins;
    }

    /** Entry key to the type of its rows. */
    public Map<String, DynamicObjectType> getEntries() {
        return entries;
    }

    /** The key of the entry that holds the field, or null for a header field. */
    public String getEntryOf(String field) {
        for (Map.Entry<String, DynamicObjectType> entry : entries.entrySet()) {
            if (entry.getValue().getFields().containsKey(field)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** Operation key to its name by language. */
    public Map<String, Map<String, String>> getOperations() {
        return operations;
    }
}
