// Replacement for the base module's rule field condition type: how a field value is compared.
package kd.epm.epbs.common.enums;

public enum RuleFieldTypeEnum {
    Equals("equals"), Includes("includes"), Like("like");

    private final String value;

    RuleFieldTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The type of this value (or name), or null. */
    public static RuleFieldTypeEnum getEnumFromValue(String value) {
        for (RuleFieldTypeEnum t : values()) {
            if (t.value.equals(value) || t.name().equals(value)) {
                return t;
            }
        }
        return null;
    }
}
