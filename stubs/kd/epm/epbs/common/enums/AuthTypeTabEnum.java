// Replacement for the base module's data permission tab enum: the business kind a permission tab holds.
package kd.epm.epbs.common.enums;

public enum AuthTypeTabEnum {
    ADMIN_BIZ(2L);

    private final long bizId;

    AuthTypeTabEnum(long bizId) {
        this.bizId = bizId;
    }

    public long getBizId() {
        return bizId;
    }
}
