// Replacement for the base module's relation field data types: number, text, date.
package kd.epm.epbs.common.enums;

public enum BizModelErTypeEnum {
    NUMBER("number", new MultiLangEnumBridge("数值", "BizModelErTypeEnum_0", "epm-epbs-common")),
    STRING("string", new MultiLangEnumBridge("文本", "BizModelErTypeEnum_1", "epm-epbs-common")),
    DATETIME("datetime", new MultiLangEnumBridge("日期", "BizModelErTypeEnum_2", "epm-epbs-common"));

    private final String value;
    private final MultiLangEnumBridge desc;

    BizModelErTypeEnum(String value, MultiLangEnumBridge desc) {
        this.value = value;
        this.desc = desc;
    }

    public MultiLangEnumBridge getDesc() {
        return desc;
    }

    /** The type of a field's data type value, or null. */
    public static BizModelErTypeEnum getBizModelErTypeEnum(String dataType) {
        for (BizModelErTypeEnum e : values()) {
            if (e.value.equals(dataType)) {
                return e;
            }
        }
        return null;
    }
}
