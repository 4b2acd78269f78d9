// Stand-in for the platform: the type of a record or an entry row, with the types of its fields.
package kd.bos.dataentity.entity;

import java.util.Collections;
import java.util.Map;

public class DynamicObjectType {
    private final String name;
    private final Map<String, String> fields;

    public DynamicObjectType(String name, Map<String, String> fields) {
        this.name = name;
        this.fields = fields == null ? Collections.<String, String>emptyMap() : fields;
    }

    public String getName() {
        return name;
    }

    /** Field key to its metadata type (text, int, long, decimal, date, bool, mulcombo, ENTITY, ENTITY[], @FIELD). */
    public Map<String, String> getFields() {
        return fields;
    }

    /** The field's type; a field not listed is text. */
    public String getFieldType(String key) {
        String type = fields.get(key);
        return type == null ? "text" : type;
    }
}
