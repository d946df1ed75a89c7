package kd.epm.emr.common.template.enums;

/** The kind of template as the list shows it. */
public enum TemplateShowTypeEnum {
    /**
     * The values are the strings "0" to "4", in declaration order.
     */
    ONLY_TABLE("0"), FIX("1"), FIX_FLOAT("2"), FIX_RELA("3"), MULTI_SHEET("4");

    private final String value;

    TemplateShowTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
