// Replacement for the base module's filter builder: conditions joined with and.
package kd.epm.epbs.common.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class QFBuilder implements Serializable {
    private static final long serialVersionUID = 1L;
    private final List<QFilter> filters = new ArrayList<>();

    public QFBuilder() {
    }

    public QFBuilder add(String property, String cp, Object value) {
        filters.add(new QFilter(property, cp, value));
        return this;
    }

    public QFBuilder add(QFilter filter) {
        if (filter != null) {
            filters.add(filter);
        }
        return this;
    }

    /** All conditions in one new filter, or null when there are none. */
    public QFilter toFilter() {
        QFilter all = null;
        for (QFilter f : filters) {
            all = all == null ? f.copy() : all.and(f);
        }
        return all;
    }

    public QFilter[] toArray() {
        return filters.toArray(new QFilter[0]);
    }

    public QFilter[] toArrays() {
        return toArray();
    }
}
