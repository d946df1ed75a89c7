// Replacement for the base module's operation type of a plug-in's own: a number and its text.
package kd.epm.epbs.common.bean;

import kd.epm.epbs.common.enums.MultiLangEnumBridge;

public class OperationTypeInfo implements IOperationTypeInfo {
    private final String number;
    private final MultiLangEnumBridge name;

    public OperationTypeInfo(String number, MultiLangEnumBridge name) {
        this.number = number;
        this.name = name;
    }

    @Override
    public String getNumber() {
        return number;
    }

    @Override
    public String getNameString() {
        return name == null ? number : name.loadKDString();
    }
}
