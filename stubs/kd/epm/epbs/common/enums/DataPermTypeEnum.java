// Replacement for the base module's data permission type: reading or managing.
package kd.epm.epbs.common.enums;

public enum DataPermTypeEnum {
    READ, WRITE, MANAGE
}
