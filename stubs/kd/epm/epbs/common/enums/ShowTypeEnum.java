// Replacement for the base module's show type enum: how a member or node is shown (number, name or both).
package kd.epm.epbs.common.enums;

public enum ShowTypeEnum {
    NUMBER("1"), NAME("2"), NUMNAME("3");

    private final String value;

    ShowTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The show type of this value; name when unknown. */
    public static ShowTypeEnum getShowTypeByValue(String value) {
        for (ShowTypeEnum t : values()) {
            if (t.value.equals(value)) {
                return t;
            }
        }
        return NAME;
    }
}
