package kd.epm.emr.business.template.quote;

/**
 * What a template refers to: a dimension member, a member property or a relation field. The
 * values are the member types of the member picker ("1" member, "2" property).
 */
public enum QuoteTypeEnum {
    /**
     * FIELD is stored as "3".
     */
    MEMBER("1"), PROPERTY("2"), FIELD("3");

    private final String value;

    QuoteTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** MEMBER for an unknown or empty value. */
    public static QuoteTypeEnum getByValule(String value) {
        for (QuoteTypeEnum type : values()) {
            // The constant's value is compared with the argument, so a null argument matches
            // nothing and ends at MEMBER.
            if (type.value.equals(value)) {
                return type;
            }
        }
        return MEMBER;
    }
}
