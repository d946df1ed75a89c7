// Replacement for the base module's relation data query result: the rows read.
package kd.epm.epbs.business.relation.model;

public class RdResultSet {
    private final RdRow[] rows;

    public RdResultSet(RdRow[] rows) {
        this.rows = rows;
    }

    public boolean isEmpty() {
        return rows.length == 0;
    }

    /** The number of rows read. */
    public int getFetchSize() {
        return rows.length;
    }

    public RdRow[] getRows() {
        return rows;
    }
}
