package kd.epm.emr.common.template.enums;

/** How a float member is shown in its header cell. */
public enum FloatMemberDisplayEnum {
    NUMBER("1"), NAME("2"), NAMEANDNUMBER("3"), NUMBERANDNAME("4"), SIMPLENAME("5"), NUMBERANDSIMPLENAME("6"),
    SIMPLENAMEANDNUMBER("7");

    private final String number;

    FloatMemberDisplayEnum(String number) {
        this.number = number;
    }

    /** NAME for an unknown or empty number. */
    public static FloatMemberDisplayEnum getEnumByNumber(String number) {
        // Only an exact match counts. A null number never matches, so it gives NAME like any
        // unknown number.
        for (FloatMemberDisplayEnum e : values()) {
            if (e.number.equals(number)) {
                return e;
            }
        }
        return NAME;
    }
}
