// Stand-in for the platform: queries over the stand-in's records (host.DataStore).
package kd.bos.servicehelper;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import host.DataStore;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    /** The selected fields of the matching records; algoKey and orderBy are not used. */
    public static DataSet queryDataSet(String algoKey, String entity, String fields, QFilter[] filters, String orderBy) {
        return new DataSet(DataStore.select(entity, fields, filters).stream().map(Row::new).collect(Collectors.toList()));
    }

    /** Plain objects holding the selected fields under their written names. */
    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        DynamicObjectType type = new DynamicObjectType(entity, null);
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (Map<String, Object> values : DataStore.select(entity, fields, filters)) {
            DynamicObject object = new DynamicObject(type);
            object.getValues().putAll(values);
            result.add(object);
        }
        return result;
    }

    public static DynamicObject queryOne(String entity, String fields, QFilter[] filters) {
        List<DynamicObject> result = query(entity, fields, filters);
        return result.isEmpty() ? null : result.get(0);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !DataStore.query(entity, filters).isEmpty();
    }
}
