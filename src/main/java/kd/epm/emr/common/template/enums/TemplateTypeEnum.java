package kd.epm.emr.common.template.enums;

/** A template with fixed data areas (0) or a dynamic one (1). */
public enum TemplateTypeEnum {
    FIX(0), DYNAMIC(1);

    private final int value;

    TemplateTypeEnum(int value) {
        this.value = value;
    }

    /**
     * Looks a type up by its stored int, beside Enum.valueOf(String); an unknown value throws
     * instead of returning null.
     */
    public static TemplateTypeEnum valueOf(int value) {
        for (TemplateTypeEnum type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown template type: " + value);
    }
}
