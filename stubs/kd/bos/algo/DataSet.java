// Stand-in for the host platform's data set: the rows of a query, each read by field name.
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class DataSet implements Iterable<Row>, AutoCloseable {
    private final List<DynamicObject> rows;

    public DataSet(List<DynamicObject> rows) {
        this.rows = rows;
    }

    @Override
    public Iterator<Row> iterator() {
        Iterator<DynamicObject> it = rows.iterator();
        return new Iterator<Row>() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public Row next() {
                DynamicObject row = it.next();
                return new Row() {
                    @Override
                    public Object get(String field) {
                        return row.get(field);
                    }

                    @Override
                    public String getString(String field) {
                        return row.getString(field);
                    }
                };
            }
        };
    }

    /** The rows as they were read. */
    public List<DynamicObject> toList() {
        return rows;
    }

    /**
     * Closing does nothing in this stub, while the platform's data set frees the query resources
     * it holds.
     */
    @Override
    public void close() {
    }
}
