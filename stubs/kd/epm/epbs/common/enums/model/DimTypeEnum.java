// Replacement for the base module's dimension type enum: the kinds of dimension a model has.
package kd.epm.epbs.common.enums.model;

public enum DimTypeEnum {
    Entity("1"), Account("2"), Year("3"), Period("4"), Scenario("5"), Currency("6"), Custom("7");

    private final String value;

    DimTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The type of this value, or null. */
    public static DimTypeEnum getDimTypeByValue(String value) {
        for (DimTypeEnum t : values()) {
            if (t.value.equals(value)) {
                return t;
            }
        }
        return null;
    }
}
