// Replacement for the base module's member data type: a value member, or a text member whose cells hold text.
package kd.epm.epbs.common.enums;

public enum DataTypeEnum {
    DEFAULT, TXT
}
