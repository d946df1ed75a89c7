// Replacement for the base module's field condition type (the field selector's type column: 0 equals, 1 includes, 2 like).
package kd.epm.epbs.common.enums;

public enum RuleFieldTypeEnum {
    Equals("0"),
    Includes("1"),
    Like("2");

    private final String value;

    RuleFieldTypeEnum(String value) {
        this.value = value;
    }

    /** The type of this value, or null. */
    public static RuleFieldTypeEnum getEnumFromValue(String value) {
        for (RuleFieldTypeEnum e : values()) {
            if (e.value.equals(value)) {
                return e;
            }
        }
        return null;
    }
}
