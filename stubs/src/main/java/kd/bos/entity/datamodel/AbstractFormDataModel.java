// Stand-in for the platform: the one data model of a form, a record of the form's type.
package kd.bos.entity.datamodel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import host.DataStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

public class AbstractFormDataModel implements IDataModel {
    private final MainEntityType type;
    private final Consumer<PropertyChangedArgs> listener;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private DynamicObject data;
    private boolean init;
    private boolean dataChanged;

    /** New data of the type; the listener gets each change made outside init mode. */
    public AbstractFormDataModel(MainEntityType type, Consumer<PropertyChangedArgs> listener) {
        this.type = type;
        this.listener = listener;
        this.data = new DynamicObject(type);
    }

    /** Replaces the data, e.g. by a stored record. */
    public void setDataEntity(DynamicObject data) {
        this.data = data;
        currentRows.clear();
    }

    public void beginInit() {
        init = true;
    }

    public void endInit() {
        init = false;
    }

    @Override
    public Object getValue(String key) {
        String entry = type.getEntryOf(key);
        if (entry == null) {
            return data.get(key);
        }
        int row = getEntryCurrentRowIndex(entry);
        return row < 0 ? null : getValue(key, row);
    }

    @Override
    public Object getValue(String key, int row) {
        String entry = type.getEntryOf(key);
        return entry == null ? data.get(key) : getEntryRowEntity(entry, row).get(key);
    }

    /** An entry field is set in the entry's current row. */
    @Override
    public void setValue(String key, Object value) {
        String entry = type.getEntryOf(key);
        int row = entry == null ? -1 : getEntryCurrentRowIndex(entry);
        if (entry != null && row < 0) {
            throw new IllegalStateException("entry " + entry + " has no current row");
        }
        setValue(key, value, row);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        String entry = type.getEntryOf(key);
        DynamicObject owner = entry == null ? data : getEntryRowEntity(entry, row);
        Object newValue = DataStore.convert(owner, key, value);
        Object oldValue = owner.get(key);
        owner.set(key, newValue);
        if (!init && !Objects.equals(compared(oldValue), compared(newValue))) {
            dataChanged = true;
            listener.accept(new PropertyChangedArgs(new IDataEntityProperty(key),
                    new ChangeData[] {new ChangeData(entry == null ? -1 : row, newValue)}));
        }
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entry) {
        return data.getDynamicObjectCollection(entry);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entry, int row) {
        return getEntryEntity(entry).get(row);
    }

    /** -1 when the entry has no current row. */
    @Override
    public int getEntryCurrentRowIndex(String entry) {
        Integer row = currentRows.get(entry);
        return row == null ? -1 : row;
    }

    public void setEntryCurrentRowIndex(String entry, int row) {
        currentRows.put(entry, row);
    }

    @Override
    public int getEntryRowCount(String entry) {
        return getEntryEntity(entry).size();
    }

    /** Appends an empty row; gives its index. */
    public int createNewEntryRow(String entry) {
        DynamicObjectCollection rows = getEntryEntity(entry);
        rows.add(new DynamicObject(entryType(entry)));
        return rows.size() - 1;
    }

    /** Appends the rows, values converted as setValue does; no events. */
    public void batchCreateNewEntryRow(String entry, TableValueSetter vs) {
        DynamicObjectCollection rows = getEntryEntity(entry);
        for (Map<String, Object> values : vs.getRows()) {
            DynamicObject row = new DynamicObject(entryType(entry));
            values.forEach((field, value) -> row.set(field, DataStore.convert(row, field, value)));
            rows.add(row);
        }
    }

    @Override
    public void deleteEntryData(String entry) {
        getEntryEntity(entry).clear();
        currentRows.remove(entry);
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    private DynamicObjectType entryType(String entry) {
        DynamicObjectType entryType = type.getEntries().get(entry);
        return entryType == null ? new DynamicObjectType(entry, null) : entryType;
    }

    /** What a value is compared by: a record by its pk, a multi-reference by its pks (empty as null). */
    private static Object compared(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).stripTrailingZeros();
        }
        if (value instanceof DynamicObjectCollection) {
            List<Object> pks = new ArrayList<>();
            for (DynamicObject row : (DynamicObjectCollection) value) {
                pks.add(compared(row.get("fbasedataid")));
            }
            return pks.isEmpty() ? null : pks;
        }
        return value;
    }
}
