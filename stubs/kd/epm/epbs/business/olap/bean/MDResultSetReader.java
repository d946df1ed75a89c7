// Replacement for the base module's streamed cube result set (here read like any result set).
package kd.epm.epbs.business.olap.bean;

public class MDResultSetReader extends MDResultSet {
}
