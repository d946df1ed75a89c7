// Replacement for the base module's rule logic: one piece of a rule, its scope and its expression.
package kd.epm.epbs.business.rules.models;

import java.util.List;

import kd.epm.epbs.common.enums.RuleStatusEnum;
import kd.epm.epbs.common.util.JSONUtils;

public class RuleLogic {
    private String id;
    private String ruleId;
    private String logicName;
    private String logicCode;
    private RuleOptionProps logicBelong;
    private String sequence;
    private boolean isEnable = true;
    private RuleStatusEnum.RuleLogicStatusEnum displayStatus;
    private boolean expanded;
    private boolean focused;
    private List<RuleScopeDim> scope;
    private List<RuleExpressionItem> expressions;

    /** The logic as JSON text: two logics with the same content give the same text. */
    public String objToString() {
        return JSONUtils.toString(this);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public String getLogicName() {
        return logicName;
    }

    public void setLogicName(String logicName) {
        this.logicName = logicName;
    }

    public String getLogicCode() {
        return logicCode;
    }

    public void setLogicCode(String logicCode) {
        this.logicCode = logicCode;
    }

    public RuleOptionProps getLogicBelong() {
        return logicBelong;
    }

    public void setLogicBelong(RuleOptionProps logicBelong) {
        this.logicBelong = logicBelong;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public boolean getIsEnable() {
        return isEnable;
    }

    public void setIsEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

    public RuleStatusEnum.RuleLogicStatusEnum getDisplayStatus() {
        return displayStatus;
    }

    public void setDisplayStatus(RuleStatusEnum.RuleLogicStatusEnum displayStatus) {
        this.displayStatus = displayStatus;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public List<RuleScopeDim> getScope() {
        return scope;
    }

    public void setScope(List<RuleScopeDim> scope) {
        this.scope = scope;
    }

    public List<RuleExpressionItem> getExpressions() {
        return expressions;
    }

    public void setExpressions(List<RuleExpressionItem> expressions) {
        this.expressions = expressions;
    }
}
