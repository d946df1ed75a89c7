/*
 * Decides whether two rules have the same content. It first compares their header fields, then
 * their logic entries one by one, and stops at the first difference.
 */
package kd.epm.emr.formplugin.rules.base;

import java.util.List;
import java.util.Objects;

import kd.epm.epbs.business.rules.models.RuleBean;
import kd.epm.epbs.business.rules.models.RuleLogic;

public class RuleLogicHelper {
    public static boolean equals(RuleBean rule1, RuleBean rule2) {
        // Number, name, model id, domain id, status and description are joined into one string,
        // and the two strings are compared; null fields appear as "null".
        String r1 = rule1.getNumber() + rule1.getName() + rule1.getModelId() + rule1.getDomainId()
            + rule1.getStatus() + rule1.getDescription();
        String r2 = rule2.getNumber() + rule2.getName() + rule2.getModelId() + rule2.getDomainId()
            + rule2.getStatus() + rule2.getDescription();
        if (!Objects.equals(r1, r2)) {
            return false;
        } else {
            List<RuleLogic> logics1 = rule1.getLogics();
            List<RuleLogic> logics2 = rule2.getLogics();
            // Logics must match in count and in order: each pair is compared through objToString,
            // so the same logics in a different order count as different.
            if (logics1.size() != logics2.size()) {
                return false;
            } else {
                int len = logics1.size();
                for (int i = 0; i < len; i++) {
                    RuleLogic logic1 = logics1.get(i);
                    RuleLogic logic2 = logics2.get(i);
                    String l1 = logic1.objToString();
                    String l2 = logic2.objToString();
                    if (!Objects.equals(l1, l2)) {
                        return false;
                    }
                }
            }
            return true;
        }
    }

}
