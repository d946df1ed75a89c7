package kd.epm.emr.common.template.enums;

/** How a float expands: by the member combinations that hold data ("0"), or over all of them ("1"). */
public enum FloatExpandTypeEnum {
    DATA("0"), ALL("1");

    private final String number;

    FloatExpandTypeEnum(String number) {
        this.number = number;
    }

    /** DATA for an unknown or empty number. */
    public static FloatExpandTypeEnum getEnumByNumber(String number) {
        // Only exactly "1" gives ALL; null, an empty string or " 1" give DATA.
        return ALL.number.equals(number) ? ALL : DATA;
    }
}
