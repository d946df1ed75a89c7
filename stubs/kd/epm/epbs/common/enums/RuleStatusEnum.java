// Replacement for the base module's rule status (stored "1" enabled, "0" disabled), rule source and logic status.
package kd.epm.epbs.common.enums;

public enum RuleStatusEnum {
    ENABLE("1"),
    DISABLE("0");

    private final String status;

    RuleStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public enum RuleSourceTypeEnum {
        MANUAL("1");

        private final String value;

        RuleSourceTypeEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum RuleLogicStatusEnum {
        Saved,
        Submited
    }
}
