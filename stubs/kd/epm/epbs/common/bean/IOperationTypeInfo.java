// Replacement for the base module's operation type: the number and text an operation log entry is written under.
package kd.epm.epbs.common.bean;

public interface IOperationTypeInfo {
    String getNumber();

    String getNameString();
}
