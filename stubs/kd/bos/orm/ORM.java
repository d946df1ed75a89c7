// Stand-in for the host platform's ORM: data-set queries over the in-memory store.
package kd.bos.orm;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    /** At most top rows (all when top is negative). */
    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy, int top) {
        return new DataSet(QueryServiceHelper.query(entityName, selectFields, filters, orderBy, top));
    }

    public DynamicObjectCollection toPlainDynamicObjectCollection(DataSet dataSet) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.addAll(dataSet.toList());
        return rows;
    }

    /** The rows from start on, at most length of them. */
    public DynamicObjectCollection toPlainDynamicObjectCollection(DataSet dataSet, int start, int length) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        dataSet.toList().stream().skip(Math.max(start, 0)).limit(length < 0 ? Long.MAX_VALUE : length).forEach(rows::add);
        return rows;
    }
}
