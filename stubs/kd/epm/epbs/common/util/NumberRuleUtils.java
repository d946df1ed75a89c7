// Replacement for the base module's number rule: a number is given, at most 50 characters, of letters, digits, '_', '-' or '.'.
package kd.epm.epbs.common.util;

import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;

public final class NumberRuleUtils {
    private static final Pattern FORMAT = Pattern.compile("[A-Za-z0-9_.\\-]{1,50}");
    private static final ThreadLocal<String> MESSAGE = new ThreadLocal<>();

    private NumberRuleUtils() {
    }

    /** Whether the number keeps the rule; when not, {@link #getMessage()} says why. */
    public static boolean checkNumber(String number) {
        if (number == null || number.trim().isEmpty()) {
            MESSAGE.set(ResManager.loadKDString("编码不能为空。", "NumberRuleUtils_0", "epm-epbs-common"));
            return false;
        }
        if (!FORMAT.matcher(number).matches()) {
            MESSAGE.set(ResManager.loadKDString("编码只能由字母、数字、“_”、“-”、“.”组成，且不超过50个字符。", "NumberRuleUtils_1", "epm-epbs-common"));
            return false;
        }
        MESSAGE.remove();
        return true;
    }

    public static String getMessage() {
        return MESSAGE.get();
    }
}
