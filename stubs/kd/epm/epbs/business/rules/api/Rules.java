// Replacement for the base module's rule set to run: the enabled logics of a stored rule, or the segments registered by hand, for a model, as a debug run or not.
package kd.epm.epbs.business.rules.api;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.epbs.business.rules.core.RuleSegment;
import kd.epm.epbs.business.rules.models.RuleLogic;
import kd.epm.epbs.business.rules.support.RuleUtil;
import kd.epm.epbs.common.constant.RuleConstant;
import kd.epm.epbs.common.util.JSONUtils;

public class Rules {
    private final List<RuleSegment> segments = new ArrayList<>();
    private final long modelId;
    private final boolean debug;

    /** The rule's stored, enabled logics become its segments, run over the model's business models (a debug run writes nothing). */
    public Rules(long modelId, long ruleId, boolean debug) {
        this.modelId = modelId;
        this.debug = debug;
        DynamicObject rule = ruleId == 0L ? null : BusinessDataServiceHelper.loadSingle(ruleId, RuleConstant.RULE_ENTITY);
        if (rule != null) {
            for (DynamicObject row : rule.getDynamicObjectCollection("entryentity")) {
                RuleLogic logic = JSONUtils.parse(row.getString("content"), RuleLogic.class);
                if (logic != null && logic.getIsEnable()) {
                    String script = RuleUtil.convertScope2Js(logic.getScope()) + System.lineSeparator()
                            + RuleUtil.convertExpression2Js(logic.getExpressions());
                    register(new RuleSegment(NumberUtils.toLong(logic.getId()), logic.getLogicName(), script,
                            NumberUtils.toInt(logic.getSequence())));
                }
            }
        }
    }

    public long getModelId() {
        return modelId;
    }

    public boolean isDebug() {
        return debug;
    }

    public void clear() {
        segments.clear();
    }

    public void register(RuleSegment segment) {
        segments.add(segment);
    }

    /** The segments in their run order (by sequence). */
    public List<RuleSegment> getSegments() {
        List<RuleSegment> ordered = new ArrayList<>(segments);
        ordered.sort(Comparator.comparingInt(RuleSegment::getSequence));
        return ordered;
    }
}
