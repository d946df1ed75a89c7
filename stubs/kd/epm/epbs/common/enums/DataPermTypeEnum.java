// Replacement for the base module's data permission type: managing.
package kd.epm.epbs.common.enums;

public enum DataPermTypeEnum {
    MANAGE
}
