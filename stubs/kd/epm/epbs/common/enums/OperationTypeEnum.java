// Replacement for the base module's operation type enum: the operations the operation log knows.
package kd.epm.epbs.common.enums;

import kd.epm.epbs.common.bean.IOperationTypeInfo;

public enum OperationTypeEnum implements IOperationTypeInfo {
    ADD("add", "新增"), UPDATE("update", "修改"), SAVE("save", "保存"), DELETE("delete", "删除"), COPY("copy", "复制"),
    ENABLE("enable", "启用"), DISABLE("disable", "禁用"), SUBMIT("submit", "提交"), UP("up", "上移"), DOWN("down", "下移");

    private final String number;
    private final String name;

    OperationTypeEnum(String number, String name) {
        this.number = number;
        this.name = name;
    }

    @Override
    public String getNumber() {
        return number;
    }

    @Override
    public String getNameString() {
        return name;
    }
}
