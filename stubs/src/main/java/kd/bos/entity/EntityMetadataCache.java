// Stand-in for the platform: reads entity metadata from classpath metadata/NAME.json.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObjectType;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> CACHE = new HashMap<>();

    /** A metadata file; its "_comment" line is not read. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class Metadata {
        public String entity;
        public List<String> plugins;
        public LinkedHashMap<String, String> fields;
        public LinkedHashMap<String, LinkedHashMap<String, String>> entries;
        public LinkedHashMap<String, Map<String, String>> operations;
    }

    /** The metadata of the entity; one without a metadata file has only text fields. */
    public static synchronized MainEntityType getDataEntityType(String name) {
        MainEntityType type = CACHE.get(name);
        if (type == null) {
            type = read(name);
            CACHE.put(name, type);
        }
        return type;
    }

    public static List<Map<String, Object>> getDataEntityOperate(String name) {
        List<Map<String, Object>> operations = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> op : getDataEntityType(name).getOperations().entrySet()) {
            Map<String, Object> map = new HashMap<>();
            map.put("key", op.getKey());
            map.put("name", op.getValue());
            operations.add(map);
        }
        return operations;
    }

    private static MainEntityType read(String name) {
        try (InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream("metadata/" + name + ".json")) {
            Metadata m = in == null ? new Metadata()
                    : new ObjectMapper().readValue(in, new TypeReference<Metadata>() { });
            Map<String, DynamicObjectType> entries = new LinkedHashMap<>();
            if (m.entries != null) {
                m.entries.forEach((key, fields) -> entries.put(key, new DynamicObjectType(key, fields)));
            }
            return new MainEntityType(name, m.entity, m.plugins, m.fields, entries, m.operations);
        } catch (IOException e) {
            throw new IllegalStateException("metadata/" + name + ".json: " + e.getMessage(), e);
        }
    }
}
