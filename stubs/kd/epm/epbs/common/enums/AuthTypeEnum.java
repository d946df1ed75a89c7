// Replacement for the base module's data permission auth type enum.
package kd.epm.epbs.common.enums;

public enum AuthTypeEnum {
    BIZ(2), ADMIN(3);

    private final int type;

    AuthTypeEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
