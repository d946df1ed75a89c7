// Replacement for the base module's cube result set.
package kd.epm.epbs.business.olap.bean;

import java.util.List;

import kd.epm.epbs.business.olap.SQLBuilder;

public interface IMDResultSet extends IOlapResultSet {
    /** Fills the set with every combination of the query's filter members, with no values. */
    void makeup(SQLBuilder sql, List<String> rowColDims);
}
