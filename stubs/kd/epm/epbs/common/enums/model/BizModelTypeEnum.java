// Replacement for the base module's business model type (stored in emr_bizmodel.type).
package kd.epm.epbs.common.enums.model;

public enum BizModelTypeEnum {
    MUITL("1"),
    RELATION("2"),
    INDICATOR("3");

    private final String value;

    BizModelTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The type of this stored value, or null. */
    public static BizModelTypeEnum getEnumByValue(String value) {
        for (BizModelTypeEnum e : values()) {
            if (e.value.equals(value)) {
                return e;
            }
        }
        return null;
    }
}
