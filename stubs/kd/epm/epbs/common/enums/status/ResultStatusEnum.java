// Replacement for the base module's result status enum.
package kd.epm.epbs.common.enums.status;

public enum ResultStatusEnum {
    SUCCESS("success");

    private final String name;

    ResultStatusEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
