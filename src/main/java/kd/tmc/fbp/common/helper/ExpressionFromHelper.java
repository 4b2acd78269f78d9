/*
 * The field trees offered by the expression (condition) editor.
 */
package kd.tmc.fbp.common.helper;

import java.util.Map;
import java.util.Set;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;

import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tmc.fbp.common.util.ExpressionType;

public class ExpressionFromHelper {

    /**
     * A JSON array of nodes: the root {id: fieldSign, text: entityNumber}, then one node
     * {id, parentid: fieldSign, text} per header field, and per entry field (id ENTRY.KEY) when
     * includeEntry. Fields in hiddenFields are left out.
     */
    public static String getSourceBillFieldNode(String entityNumber, String fieldSign, ExpressionType type,
            boolean includeEntry, Set<String> hiddenFields, AbstractFormPlugin plugin) {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
        ArrayNode nodes = new ObjectMapper().createArrayNode();
        nodes.addObject().put("id", fieldSign).put("text", entityNumber);
        addFieldNodes(nodes, fieldSign, "", entityType, hiddenFields);
        if (includeEntry) {
            for (Map.Entry<String, DynamicObjectType> entry : entityType.getEntries().entrySet()) {
                addFieldNodes(nodes, fieldSign, entry.getKey() + ".", entry.getValue(), hiddenFields);
            }
        }
        return nodes.toString();
    }

    private static void addFieldNodes(ArrayNode nodes, String fieldSign, String prefix, DynamicObjectType type,
            Set<String> hiddenFields) {
        for (String key : type.getFields().keySet()) {
            String id = prefix + key;
            if (hiddenFields == null || !hiddenFields.contains(id)) {
                nodes.addObject().put("id", id).put("parentid", fieldSign).put("text", id);
            }
        }
    }
}
