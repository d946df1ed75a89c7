// Replacement for the base module's operation type of an operation log entry.
package kd.epm.epbs.common.bean;

public interface IOperationTypeInfo {
    /** The operation's key, e.g. "order". */
    String getValue();

    /** The operation's name as the log shows it. */
    String getName();
}
