// Replacement for the base module's relation field type: what a relation field's values are.
package kd.epm.epbs.common.model.bean.relation;

public enum RelationTypeEnum {
    NOTHING("0"), BASICDATA("1"), DIMLIB("2"), MODEL("4");

    private final String value;

    RelationTypeEnum(String value) {
        this.value = value;
    }

    /** NOTHING (a plain value) for an unknown type. */
    public static RelationTypeEnum getByValue(String value) {
        for (RelationTypeEnum type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return NOTHING;
    }
}
