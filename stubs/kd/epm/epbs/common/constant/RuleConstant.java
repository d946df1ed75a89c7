// Replacement for the base module's rule limits.
package kd.epm.epbs.common.constant;

public final class RuleConstant {
    public static final int MAX_NUMBER_LIMIT = 50;
    public static final int MAX_NAME_LIMIT = 100;

    private RuleConstant() {
    }
}
