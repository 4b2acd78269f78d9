// Stand-in for the platform: loads whole records from the stand-in's store (host.DataStore).
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import host.DataStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    /**
     * The first matching whole record or null; every field is loaded whatever fields says, but an
     * entry a filter reads (ENTRY.FIELD) keeps only its rows that pass.
     */
    public static DynamicObject loadSingle(String entity, String fields, QFilter[] filters) {
        List<DynamicObject> records = DataStore.query(entity, filters);
        return records.isEmpty() ? null : records.get(0);
    }

    /** The records of the pks found, in the order of pks. */
    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        List<DynamicObject> records = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject record = DataStore.loadById(type.getName(), pk);
            if (record != null) {
                records.add(record);
            }
        }
        return records.toArray(new DynamicObject[0]);
    }
}
