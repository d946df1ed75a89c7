/*
 * Limits the rule execution record list to the model and rule passed as custom parameters. A
 * filter is added only for a non-zero id.
 */
package kd.epm.emr.formplugin.rules;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.epm.epbs.formplugin.AbstractBaseListPlugin;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * 规则执行日志列表插件
 */
public class EmrRuleExecRecordListPlugin extends AbstractBaseListPlugin {

	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
		// The "model" parameter must be a Long, while "ruleId" arrives as a String.
		Long modelId = (Long) getView().getFormShowParameter().getCustomParam("model");
		if (modelId != null && modelId != 0L) {
			e.addCustomQFilter(new QFilter("rule.model", "=", modelId));
		}
		// A missing or non-numeric ruleId becomes 0, which skips the rule filter.
		long ruleId = NumberUtils.toLong((String)getView().getFormShowParameter().getCustomParam("ruleId"));
		if (ruleId != 0L) {
			e.addCustomQFilter(new QFilter("rule", "=", ruleId));
		}
	}

}
