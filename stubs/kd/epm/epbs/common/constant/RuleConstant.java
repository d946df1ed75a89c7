// Replacement for the base module's rule constants: the length limits of a rule's number and name, and where rules are stored.
package kd.epm.epbs.common.constant;

public final class RuleConstant {
    public static final int MAX_NUMBER_LIMIT = 50;
    public static final int MAX_NAME_LIMIT = 100;
    /** The entity that holds the rules, one entry row per logic whose `content` is the logic's JSON. */
    public static final String RULE_ENTITY = "emr_rule_entity";

    private RuleConstant() {
    }
}
