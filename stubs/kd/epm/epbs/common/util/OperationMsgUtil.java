// Replacement for the base module's operation message texts.
package kd.epm.epbs.common.util;

import kd.bos.dataentity.resource.ResManager;

public final class OperationMsgUtil {
    private OperationMsgUtil() {
    }

    public static String getSaveSucTipWithNumber(String number) {
        return ResManager.loadKDString("编码为%s的数据保存成功。", "OperationMsgUtil_0", "epm-epbs-common", number);
    }

    public static String getWithNumber(String number) {
        return ResManager.loadKDString("编码为%s的数据", "OperationMsgUtil_1", "epm-epbs-common", number);
    }
}
