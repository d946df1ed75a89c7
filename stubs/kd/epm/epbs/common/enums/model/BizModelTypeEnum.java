// Replacement for the base module's business model type enum.
package kd.epm.epbs.common.enums.model;

public enum BizModelTypeEnum {
    MUITL("1"), RELATION("2"), INDICATOR("3");

    private final String value;

    BizModelTypeEnum(String value) {
        this.value = value;
    }

    /** The type of this value, or null. */
    public static BizModelTypeEnum getTypeByValue(String value) {
        for (BizModelTypeEnum t : values()) {
            if (t.value.equals(value)) {
                return t;
            }
        }
        return null;
    }
}
