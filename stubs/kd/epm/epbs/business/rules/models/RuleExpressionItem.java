// Replacement for the base module's rule expression item: a target or source factor of a business model, or a literal (operator, number).
package kd.epm.epbs.business.rules.models;

import java.util.List;

import kd.epm.epbs.common.enums.RuleFactorFlagEnum;

public class RuleExpressionItem {
    private RuleFactorFlagEnum factorFlag;
    private RuleExpressionModel model;
    private List<RuleFactor> ruleFactors;
    private String value;

    public RuleFactorFlagEnum getFactorFlag() {
        return factorFlag;
    }

    public void setFactorFlag(RuleFactorFlagEnum factorFlag) {
        this.factorFlag = factorFlag;
    }

    public RuleExpressionModel getModel() {
        return model;
    }

    public void setModel(RuleExpressionModel model) {
        this.model = model;
    }

    public List<RuleFactor> getRuleFactors() {
        return ruleFactors;
    }

    public void setRuleFactors(List<RuleFactor> ruleFactors) {
        this.ruleFactors = ruleFactors;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
