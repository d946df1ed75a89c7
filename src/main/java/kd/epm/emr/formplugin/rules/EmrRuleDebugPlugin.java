/*
 * Provides a debug popup for rule logic that arrives as JSON in the "rulelogic" custom parameter.
 * On bind, the logic's scope and expressions are converted to JavaScript and shown in a code
 * editor. On OK, the editor's text is run as the single registered segment of a Rules object for
 * the given model and rule. A null or empty result map is reported as success; otherwise the
 * returned messages are shown as an error.
 */
package kd.epm.emr.formplugin.rules;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.CodeEdit;
import kd.epm.epbs.business.rules.api.Rules;
import kd.epm.epbs.business.rules.core.RuleSegment;
import kd.epm.epbs.business.rules.models.RuleLogic;
import kd.epm.epbs.business.rules.support.RuleUtil;
import kd.epm.epbs.business.rules.webapi.RuleExecuteServiceHelper;
import kd.epm.epbs.common.util.JSONUtils;
import kd.epm.epbs.formplugin.AbstractStandardPopWindowPlugin;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * 规则设计器代码调试窗体
 */
public class EmrRuleDebugPlugin extends AbstractStandardPopWindowPlugin {

	@Override
	public void afterBindData(EventObject e) {
		super.afterCreateNewData(e);
		// The editor starts with script generated from the JSON. The user may then edit it before
		// running it.
		CodeEdit codeEdit = this.getControl("codeeditap");
		codeEdit.setText(getContent());
	}

	protected String getContent() {
		String json = (String) getView().getFormShowParameter().getCustomParam("rulelogic");
		RuleLogic ruleLogic = getRuleLogic(json);
		// The scope script comes first, then the expression script, separated by the platform line
		// separator.
		return RuleUtil.convertScope2Js(ruleLogic.getScope()) + System.lineSeparator()
				+ RuleUtil.convertExpression2Js(ruleLogic.getExpressions());
	}
	

	/**
	 * 调试按钮被点击
	 */
	protected void clickBtnOk() {
		CodeEdit codeEdit = this.getControl("codeeditap");
		String script = codeEdit.getText();
		// The rule and model ids arrive as Strings. NumberUtils.toLong turns a missing or
		// non-numeric value into 0.
		String ruleId = (String) getView().getFormShowParameter().getCustomParam("ruleId");
		String modelId = (String) getView().getFormShowParameter().getCustomParam("modelId");
		String json = (String) getView().getFormShowParameter().getCustomParam("rulelogic");
		RuleLogic ruleLogic = getRuleLogic(json);
		Rules rule = new Rules(NumberUtils.toLong(modelId), NumberUtils.toLong(ruleId), true);
		// The Rules object is cleared and then given exactly one segment. That segment is the
		// editor's script, with its name, owner and order taken from the parsed RuleLogic.
		rule.clear();
		// The owner value and the sequence are parsed leniently: unparseable text becomes 0.
		rule.register(new RuleSegment(ruleLogic.getLogicName(), script, NumberUtils.toLong(ruleLogic.getLogicBelong().getValue()), NumberUtils.toInt(ruleLogic.getSequence())));
		Map<Long, String> result = RuleExecuteServiceHelper.executeBizRules(rule);
		if (MapUtils.isEmpty(result)) {
			getView().showSuccessNotification(ResManager.loadKDString("调试成功。", "EmrRuleDebugPlugin_0",
					"epm-emr-formplugin", new Object[0]));
		} else {
			// All messages are joined by the list's toString. For example, two messages appear as
			// "[m1, m2]".
			getView().showErrorNotification(result.values().toString());
		}
	}


	/**
	 * The JSON is parsed into RuleLogic on each call, once for display and again when running.
	 */
	private RuleLogic getRuleLogic(String json) {
		return JSONUtils.parse(json, RuleLogic.class);
	}
}
