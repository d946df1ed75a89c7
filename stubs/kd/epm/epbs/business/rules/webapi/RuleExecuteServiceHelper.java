// Replacement for the base module's rule execution service: runs each segment's script over the cube at each combination of its scope and maps a failing logic to its error.
package kd.epm.epbs.business.rules.webapi;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.script.ScriptEngine;

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.epbs.business.rules.api.Rules;
import kd.epm.epbs.business.rules.core.RuleSegment;
import kd.epm.epbs.common.enums.RuleStatusEnum;

public final class RuleExecuteServiceHelper {
    private RuleExecuteServiceHelper() {
    }

    /**
     * Runs the rules' segments in order, each once to collect its scope, then once at each combination of it (a debug run
     * writes nothing: see RuleRunContext); the result holds, per failing logic (or sequence), its name and error.
     */
    public static Map<Long, String> executeBizRules(Rules rules) {
        Map<Long, String> errors = new LinkedHashMap<>();
        ScriptEngine engine = new NashornScriptEngineFactory().getScriptEngine();
        for (RuleSegment segment : rules.getSegments()) {
            RuleRunContext context = new RuleRunContext(rules.getModelId(), !rules.isDebug());
            String script = segment.getScript() == null ? "" : segment.getScript();
            engine.put("$", context);
            try {
                engine.eval(script);
                for (Map<String, String> combination : context.combinations()) {
                    context.at(combination);
                    engine.eval(script);
                }
            } catch (Exception e) {
                errors.put(segment.getLogicId(), segment.getName() + ": " + e.getMessage());
            }
        }
        return errors;
    }

    /** Runs the enabled rules of the model assigned to the template (after a report of it is saved); the errors of all of them. */
    public static Map<Long, String> executeBizRules(Long modelId, Long templateId) {
        Map<Long, String> errors = new LinkedHashMap<>();
        QFilter filter = new QFilter("template", "=", templateId).and("rule.model", "=", modelId)
                .and("rule.status", "=", RuleStatusEnum.ENABLE.getStatus());
        for (DynamicObject assign : QueryServiceHelper.query("emr_rule_assigntemplate", "rule", new QFilter[]{filter})) {
            errors.putAll(executeBizRules(new Rules(modelId, assign.getLong("rule"), false)));
        }
        return errors;
    }
}
