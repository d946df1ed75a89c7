// Replacement for the base module's rule execution service: runs each segment's script in a script engine and maps a failing logic to its error.
package kd.epm.epbs.business.rules.webapi;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.script.ScriptEngine;

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

import kd.epm.epbs.business.rules.api.Rules;
import kd.epm.epbs.business.rules.core.RuleSegment;

public final class RuleExecuteServiceHelper {
    private RuleExecuteServiceHelper() {
    }

    /** Runs the rules' segments in order (as a debug run: see RuleRunContext); the result holds, per failing logic (or sequence), its name and error. */
    public static Map<Long, String> executeBizRules(Rules rules) {
        Map<Long, String> errors = new LinkedHashMap<>();
        ScriptEngine engine = new NashornScriptEngineFactory().getScriptEngine();
        for (RuleSegment segment : rules.getSegments()) {
            engine.put("$", new RuleRunContext());
            try {
                engine.eval(segment.getScript() == null ? "" : segment.getScript());
            } catch (Exception e) {
                errors.put(segment.getLogicId(), segment.getName() + ": " + e.getMessage());
            }
        }
        return errors;
    }
}
