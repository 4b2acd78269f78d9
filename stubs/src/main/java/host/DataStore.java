// Stand-in for the platform: the records of one JSON data file, with filters and queries over them.
package host;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

/**
 * Keeps the records of one JSON data file in a static map, which each load replaces, and answers
 * lookups on it in memory. query, select and loadById rebuild records on every call through build,
 * fill and value. These convert raw values by the entity's field types and resolve references
 * through a map kept for that call, so each record is built once per call and records that refer
 * to each other still finish. scopes tests filters by trying every combination of rows from each
 * entry that a filter or selected field reads, checking each combination with compare. query then
 * trims those entries to the rows that passed.
 */
public class DataStore {
    private static final ObjectMapper JSON = new ObjectMapper().enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);
    private static Map<String, List<Map<String, Object>>> data = new LinkedHashMap<>();

    /** Replaces the store with a data file: { "ENTITY": [ {record}, ... ], ... }. */
    public static void load(Reader json) throws IOException {
        data = JSON.readValue(json, new TypeReference<LinkedHashMap<String, List<Map<String, Object>>>>() { });
    }

    public static void load(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            load(reader);
        }
    }

    /** The raw rows of an entity as written in the file, e.g. the pseudo-entity permissions. */
    public static List<Map<String, Object>> rows(String entity) {
        List<Map<String, Object>> rows = data.get(entity);
        return rows == null ? Collections.<Map<String, Object>>emptyList() : rows;
    }

    /**
     * Fresh whole records of the entity (alias followed) passing every non-null filter, in store
     * order; an entry a filter reads keeps only the rows that passed (as the platform loads them).
     */
    public static List<DynamicObject> query(String entity, QFilter[] filters) {
        List<DynamicObject> records = new ArrayList<>();
        List<DynamicObject> passed = new ArrayList<>();
        Set<String> entries = new LinkedHashSet<>();
        for (Scope scope : scopes(entity, filters, null)) {
            if (records.isEmpty() || records.get(records.size() - 1) != scope.record) {
                records.add(scope.record);
            }
            entries.addAll(scope.rows.keySet());
            passed.addAll(scope.rows.values());
        }
        for (DynamicObject record : records) {
            for (String entry : entries) {
                record.getDynamicObjectCollection(entry).removeIf(row -> !passed.contains(row));
            }
        }
        return records;
    }

    /**
     * The selected fields (comma-separated) of the records passing the filters, under their
     * written names, a reference as its pk; one result row per passing entry row when a field is
     * ENTRY.FIELD.
     */
    public static List<Map<String, Object>> select(String entity, String fields, QFilter[] filters) {
        List<String> names = new ArrayList<>();
        for (String field : fields.split(",")) {
            if (!field.trim().isEmpty()) {
                names.add(field.trim());
            }
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (Scope scope : scopes(entity, filters, names)) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (String name : names) {
                Object value = read(scope, name);
                row.put(name, value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
            result.add(row);
        }
        return result;
    }

    /** A fresh record of the entity (alias followed), or null; pks compare by value. */
    public static DynamicObject loadById(String entity, Object pk) {
        return record(entity, pk, new HashMap<String, DynamicObject>());
    }

    /** raw converted as the owner's type wants field (a record or an entry row owns it). */
    public static Object convert(DynamicObject owner, String field, Object raw) {
        return value(owner, field, raw, false, new HashMap<String, DynamicObject>());
    }

    /** A record with the entry rows a filter or field is read on (null when the entry has none). */
    private static class Scope {
        final DynamicObject record;
        final Map<String, DynamicObject> rows;

        Scope(DynamicObject record, Map<String, DynamicObject> rows) {
            this.record = record;
            this.rows = rows;
        }
    }

    private static List<Scope> scopes(String entity, QFilter[] filters, List<String> fields) {
        String name = EntityMetadataCache.getDataEntityType(entity).getEntity();
        MainEntityType type = EntityMetadataCache.getDataEntityType(name);
        List<QFilter> conditions = new ArrayList<>();
        Set<String> properties = new LinkedHashSet<>();
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            if (filter != null) {
                conditions.add(filter);
                // a pass that only collects the properties read
                filter.test(leaf -> properties.add(leaf.getProperty()) || true);
            }
        }
        Set<String> selected = entries(type, fields == null ? Collections.<String>emptyList() : fields);
        Set<String> bound = entries(type, properties);
        bound.addAll(selected);
        List<Scope> result = new ArrayList<>();
        Map<String, DynamicObject> built = new HashMap<>();
        for (Map<String, Object> raw : rows(name)) {
            DynamicObject record = build(name, raw, built);
            for (Map<String, DynamicObject> rows : bindings(record, bound)) {
                Scope scope = new Scope(record, rows);
                if (conditions.stream().allMatch(f -> f.test(leaf -> compare(read(scope, leaf.getProperty()), leaf.getCP(), leaf.getValue())))) {
                    result.add(scope);
                    if (selected.isEmpty() && fields != null) {
                        break;
                    }
                }
            }
        }
        return result;
    }

    /** The entries of the type that the properties start with. */
    private static Set<String> entries(MainEntityType type, Collection<String> properties) {
        Set<String> entries = new LinkedHashSet<>();
        for (String property : properties) {
            String first = property.split("\\.")[0];
            if (type.getEntries().containsKey(first)) {
                entries.add(first);
            }
        }
        return entries;
    }

    /** Every choice of one row (or null without rows) of each entry. */
    private static List<Map<String, DynamicObject>> bindings(DynamicObject record, Set<String> entries) {
        List<Map<String, DynamicObject>> bindings = new ArrayList<>();
        bindings.add(new HashMap<String, DynamicObject>());
        for (String entry : entries) {
            Object value = record.get(entry);
            List<DynamicObject> rows = value instanceof DynamicObjectCollection && !((DynamicObjectCollection) value).isEmpty()
                    ? (DynamicObjectCollection) value : Collections.<DynamicObject>singletonList(null);
            List<Map<String, DynamicObject>> next = new ArrayList<>();
            for (Map<String, DynamicObject> binding : bindings) {
                for (DynamicObject row : rows) {
                    Map<String, DynamicObject> map = new HashMap<>(binding);
                    map.put(entry, row);
                    next.add(map);
                }
            }
            bindings = next;
        }
        return bindings;
    }

    /** A property: header field, ENTRY (the bound row), ENTRY.FIELD or REF.FIELD, any depth. */
    private static Object read(Scope scope, String property) {
        String[] path = property.split("\\.");
        Object value = scope.rows.containsKey(path[0]) ? scope.rows.get(path[0]) : scope.record.get(path[0]);
        for (int i = 1; i < path.length; i++) {
            value = value instanceof DynamicObject ? ((DynamicObject) value).get(path[i]) : null;
        }
        return value;
    }

    private static boolean compare(Object actual, String cp, Object expected) {
        String op = cp.trim().toLowerCase().replaceAll("\\s+", " ");
        switch (op) {
            case "is null":
                return actual == null;
            case "is not null":
                return actual != null;
            case "in":
            case "not in":
                Collection<?> items = expected instanceof Collection ? (Collection<?>) expected
                        : expected instanceof Object[] ? Arrays.asList((Object[]) expected) : Collections.emptyList();
                boolean in = items.stream().anyMatch(item -> same(actual, item));
                return "in".equals(op) == in;
            case "like":
                if (actual == null || expected == null) {
                    return false;
                }
                StringBuilder regex = new StringBuilder();
                for (char c : expected.toString().toCharArray()) {
                    regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
                }
                return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(String.valueOf(normal(actual))).matches();
            case "=":
                return same(actual, expected);
            case "!=":
            case "<>":
                return !same(actual, expected);
            case ">":
            case ">=":
            case "<":
            case "<=":
                if (normal(actual) == null || normal(expected) == null) {
                    return false;
                }
                int order = order(normal(actual), normal(expected));
                return op.startsWith(">") ? order > 0 || op.endsWith("=") && order == 0 : order < 0 || op.endsWith("=") && order == 0;
            default:
                throw new IllegalArgumentException("unknown operator: " + cp);
        }
    }

    private static boolean same(Object a, Object b) {
        a = normal(a);
        b = normal(b);
        return a == null || b == null ? a == b : order(a, b) == 0;
    }

    /** A record as its pk, true/false as "1"/"0", numbers as BigDecimal. */
    private static Object normal(Object value) {
        if (value instanceof DynamicObject) {
            return normal(((DynamicObject) value).getPkValue());
        } else if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        } else if (value instanceof Number) {
            return new BigDecimal(value.toString());
        } else if (value instanceof Date || value == null) {
            return value;
        }
        return value.toString();
    }

    /** Numbers by value, dates by time, anything else as text. */
    private static int order(Object a, Object b) {
        if (a instanceof BigDecimal || b instanceof BigDecimal) {
            BigDecimal x = decimal(a);
            BigDecimal y = decimal(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        } else if (a instanceof Date || b instanceof Date) {
            try {
                return date(a).compareTo(date(b));
            } catch (IllegalArgumentException e) {
                // not both dates: compared as text
            }
        }
        return a.toString().compareTo(b.toString());
    }

    private static BigDecimal decimal(Object value) {
        try {
            return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Date date(Object value) {
        if (value instanceof Date) {
            return (Date) value;
        } else if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(value.toString().trim());
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date (yyyy-MM-dd): " + value);
        }
    }

    /** The text a pk compares by: 5, 5L and "5" give "5"; a record gives its pk's. */
    private static String key(Object pk) {
        if (pk instanceof DynamicObject) {
            pk = ((DynamicObject) pk).getPkValue();
        }
        if (pk instanceof Number) {
            return new BigDecimal(pk.toString()).stripTrailingZeros().toPlainString();
        }
        return pk == null ? "" : pk.toString().trim();
    }

    /** The record of the entity with that pk, built once per load; null for none, blank or 0. */
    private static DynamicObject record(String entity, Object pk, Map<String, DynamicObject> built) {
        String key = key(pk);
        if (entity == null || key.isEmpty() || "0".equals(key)) {
            return null;
        }
        String name = EntityMetadataCache.getDataEntityType(entity).getEntity();
        for (Map<String, Object> raw : rows(name)) {
            if (key.equals(key(raw.get("id")))) {
                return build(name, raw, built);
            }
        }
        return null;
    }

    /** One load builds each record once, so records that reference each other end. */
    private static DynamicObject build(String entity, Map<String, Object> raw, Map<String, DynamicObject> built) {
        String key = entity + "#" + key(raw.get("id"));
        DynamicObject record = built.get(key);
        if (record == null) {
            MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
            record = new DynamicObject(type);
            record.getDataEntityState().setFromDatabase(true);
            built.put(key, record);
            fill(record, raw, type.getEntries(), built);
        }
        return record;
    }

    /** Sets the converted values; @FIELD references after the others, keeping the file's order. */
    private static void fill(DynamicObject owner, Map<String, Object> raw, Map<String, DynamicObjectType> entries,
            Map<String, DynamicObject> built) {
        List<String> later = new ArrayList<>();
        for (Map.Entry<String, Object> field : raw.entrySet()) {
            String key = field.getKey();
            Object value = field.getValue();
            if (entries.containsKey(key) || value instanceof List && !((List<?>) value).isEmpty() && ((List<?>) value).get(0) instanceof Map) {
                DynamicObjectType rowType = entries.containsKey(key) ? entries.get(key) : new DynamicObjectType(key, null);
                DynamicObjectCollection rows = new DynamicObjectCollection();
                for (Object item : value == null ? Collections.emptyList() : (List<?>) value) {
                    DynamicObject row = new DynamicObject(rowType);
                    @SuppressWarnings("unchecked")
                    Map<String, Object> rowValues = (Map<String, Object>) item;
                    fill(row, rowValues, Collections.<String, DynamicObjectType>emptyMap(), built);
                    rows.add(row);
                }
                owner.set(key, rows);
            } else if (owner.getDataEntityType().getFieldType(key).startsWith("@")) {
                owner.set(key, null);
                later.add(key);
            } else {
                owner.set(key, value(owner, key, value, true, built));
            }
        }
        for (String key : later) {
            owner.set(key, value(owner, key, raw.get(key), true, built));
        }
    }

    /** A value converted by the owner's field type; stored: read from the file, where text fields keep numbers. */
    private static Object value(DynamicObject owner, String field, Object raw, boolean stored, Map<String, DynamicObject> built) {
        String type = owner.getDataEntityType().getFieldType(field);
        boolean text = "text".equals(type) || "mulcombo".equals(type);
        if (raw == null || !text && raw instanceof String && ((String) raw).trim().isEmpty()) {
            return null;
        }
        if (type.endsWith("[]")) {
            return references(field, type.substring(0, type.length() - 2), raw, built);
        }
        switch (type) {
            case "text":
            case "mulcombo":
                if (stored && raw instanceof Number) {
                    return raw instanceof BigDecimal ? raw : Long.valueOf(((Number) raw).longValue());
                }
                return stored && raw instanceof Boolean ? raw : raw.toString();
            case "int":
                return raw instanceof Number ? Integer.valueOf(((Number) raw).intValue()) : Integer.valueOf(raw.toString().trim());
            case "long":
                return raw instanceof Number ? Long.valueOf(((Number) raw).longValue()) : Long.valueOf(raw.toString().trim());
            case "decimal":
                return raw instanceof BigDecimal ? raw : new BigDecimal(raw.toString().trim());
            case "date":
                return date(raw);
            case "bool":
                return raw instanceof Boolean ? raw : "1".equals(raw.toString().trim()) || "true".equalsIgnoreCase(raw.toString().trim());
            default:
                String entity = type.startsWith("@") ? owner.getString(type.substring(1)) : type;
                return record(entity, raw, built);
        }
    }

    /** A multi-reference: rows holding each known record under fbasedataid. */
    private static DynamicObjectCollection references(String field, String entity, Object raw, Map<String, DynamicObject> built) {
        Collection<?> items = raw instanceof Collection ? (Collection<?>) raw
                : raw instanceof Object[] ? Arrays.asList((Object[]) raw) : Arrays.asList(raw.toString().split(","));
        DynamicObjectType rowType = new DynamicObjectType(field, Collections.singletonMap("fbasedataid", entity));
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (Object item : items) {
            if (item instanceof DynamicObject && ((DynamicObject) item).getValues().containsKey("fbasedataid")) {
                item = ((DynamicObject) item).get("fbasedataid");
            }
            DynamicObject record = record(entity, item, built);
            if (record != null) {
                DynamicObject row = new DynamicObject(rowType);
                row.set("fbasedataid", record);
                rows.add(row);
            }
        }
        return rows;
    }
}
