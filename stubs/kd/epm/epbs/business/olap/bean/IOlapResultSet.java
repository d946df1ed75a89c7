// Replacement for the base module's cube result marker.
package kd.epm.epbs.business.olap.bean;

public interface IOlapResultSet {
}
