// Stand-in for the platform: the result rows of a query, released by close.
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

public class DataSet implements Iterable<Row>, AutoCloseable {
    private List<Row> rows;

    public DataSet(List<Row> rows) {
        this.rows = rows;
    }

    @Override
    public Iterator<Row> iterator() {
        if (rows == null) {
            throw new IllegalStateException("data set closed");
        }
        return rows.iterator();
    }

    @Override
    public void close() {
        rows = null;
    }
}
