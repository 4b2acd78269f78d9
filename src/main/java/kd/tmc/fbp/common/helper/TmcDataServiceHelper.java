/*
 * Loads whole records through the platform's data services.
 */
package kd.tmc.fbp.common.helper;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class TmcDataServiceHelper {

    /**
     * Passes straight to the platform; fields is the comma-separated list of properties to load.
     */
    public static DynamicObject loadSingle(String entity, String fields, QFilter[] filters) {
        return BusinessDataServiceHelper.loadSingle(entity, fields, filters);
    }

    /** The first matching record with all its fields and entries. */
    public static DynamicObject loadSingle(String entity, QFilter[] filters) {
        // Builds the select list with id first, then every header field key, then every entry key,
        // so the record's entries load with it.
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        // Insertion order is kept, and a second id coming from the header fields is dropped.
        Set<String> fields = new LinkedHashSet<>();
        fields.add("id");
        fields.addAll(type.getFields().keySet());
        fields.addAll(type.getEntries().keySet());
        // For example, header fields a and b with entry e give "id,a,b,e".
        return loadSingle(entity, String.join(",", fields), filters);
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        return BusinessDataServiceHelper.load(pks, type);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return QueryServiceHelper.exists(entity, filters);
    }
}
