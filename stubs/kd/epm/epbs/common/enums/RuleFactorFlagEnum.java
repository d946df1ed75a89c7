// Replacement for the base module's rule factor flag: whether a factor is the source or the target of a rule expression.
package kd.epm.epbs.common.enums;

public enum RuleFactorFlagEnum {
    From("from"), To("to");

    private final String value;

    RuleFactorFlagEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The flag of this value (or name), or null. */
    public static RuleFactorFlagEnum getEnumFromValue(String value) {
        for (RuleFactorFlagEnum f : values()) {
            if (f.value.equals(value) || f.name().equals(value)) {
                return f;
            }
        }
        return null;
    }
}
