// Replacement for the base module's operation type named by its key and a text.
package kd.epm.epbs.common.bean;

import kd.epm.epbs.common.enums.MultiLangEnumBridge;

public class OperationTypeInfo implements IOperationTypeInfo {
    private final String value;
    private final MultiLangEnumBridge name;

    public OperationTypeInfo(String value, MultiLangEnumBridge name) {
        this.value = value;
        this.name = name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String getName() {
        return name.loadKDString();
    }
}
