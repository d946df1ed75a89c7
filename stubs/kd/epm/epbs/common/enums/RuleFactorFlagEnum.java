// Replacement for the base module's factor direction: a source factor is read, a target factor is written.
package kd.epm.epbs.common.enums;

public enum RuleFactorFlagEnum {
    From("0"),
    To("1");

    private final String value;

    RuleFactorFlagEnum(String value) {
        this.value = value;
    }

    /** The flag of this value (or name), or null. */
    public static RuleFactorFlagEnum getEnumFromValue(String value) {
        for (RuleFactorFlagEnum e : values()) {
            if (e.value.equals(value) || e.name().equals(value)) {
                return e;
            }
        }
        return null;
    }
}
