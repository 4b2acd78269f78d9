// Stand-in for the platform: a query condition, with further filters joined by AND / OR left to right.
package kd.bos.orm.query;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    /** The text of a filter made by of(), else null. */
    private final String expression;
    private final List<Nest> nests = new ArrayList<>();

    private static class Nest {
        final String op;
        final QFilter filter;

        Nest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }
    }

    public QFilter(String property, String cp, Object value) {
        this(property, cp, value, null);
    }

    private QFilter(String property, String cp, Object value, String expression) {
        this.property = property;
        this.cp = cp;
        this.value = value;
        this.expression = expression;
    }

    /** An expression "A=B": true when both sides read the same. */
    public static QFilter of(String expression) {
        // Only the text is kept, and test() splits it at the first "=" and compares the two
        // trimmed sides, so "1=1" and "a.b = a.b" are true while "1>0" is false for want of an
        // "=". The platform instead sends the expression to the database as part of the query,
        // where any SQL condition is evaluated.
        return new QFilter(null, null, null, expression);
    }

    public QFilter and(QFilter filter) {
        nests.add(new Nest("AND", filter));
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Nest("OR", filter));
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /**
     * The truth of this filter: its own condition by condition (an of() expression by itself),
     * then each joined filter, grouped left to right. Every condition is visited.
     */
    public boolean test(Predicate<QFilter> condition) {
        boolean result;
        if (expression != null) {
            String[] sides = expression.split("=", 2);
            result = sides.length == 2 && sides[0].trim().equals(sides[1].trim());
        } else {
            result = condition.test(this);
        }
        for (Nest nest : nests) {
            boolean next = nest.filter.test(condition);
            result = "AND".equals(nest.op) ? result && next : result || next;
        }
        return result;
    }

    @Override
    public String toString() {
        String text = expression != null ? expression : property + " " + cp
                + (value == null && cp.trim().toLowerCase().startsWith("is") ? "" : " " + text(value));
        String last = null;
        for (Nest nest : nests) {
            if (last != null && !last.equals(nest.op)) {
                text = "(" + text + ")";
            }
            last = nest.op;
            text += " " + last + " " + (nest.filter.nests.isEmpty() ? nest.filter : "(" + nest.filter + ")");
        }
        return text;
    }

    private static String text(Object value) {
        if (value instanceof DynamicObject) {
            return text(((DynamicObject) value).getPkValue());
        } else if (value instanceof String) {
            return "'" + value + "'";
        } else if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        } else if (value instanceof Collection || value instanceof Object[]) {
            Collection<?> items = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
            return items.stream().map(QFilter::text).collect(Collectors.joining(", ", "(", ")"));
        }
        return String.valueOf(value);
    }
}
