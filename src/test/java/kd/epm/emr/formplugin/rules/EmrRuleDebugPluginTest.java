/*
 * Tests emr_rule_debug with one rule logic in JSON. The form turns the logic into a script in its
 * code editor, and OK runs the script and reports success. A script edited to have a syntax error,
 * or to set a text value, is reported as an error.
 */
package kd.epm.emr.formplugin.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.form.control.CodeEdit;
import kd.bos.mvc.form.FormView;

class EmrRuleDebugPluginTest {
    /**
     * The logic scopes Entity to E1, sets BM at account A1 (the To expression) from BM at account
     * A2 (the From expression), and then appends the constant text " * 1.1".
     */
    static final String LOGIC = "{\"id\":\"7\",\"logicName\":\"L1\",\"logicCode\":\"C1\",\"sequence\":\"1\","
            + "\"logicBelong\":{\"value\":\"5\",\"label\":\"BM\",\"number\":\"BM\"},"
            + "\"scope\":[{\"id\":\"1\",\"number\":\"Entity\",\"members\":[{\"number\":\"E1\",\"range\":\"0\"}]}],"
            + "\"expressions\":[{\"factorFlag\":\"To\",\"model\":{\"number\":\"BM\"},\"ruleFactors\":[{\"number\":\"Account\",\"members\":[{\"number\":\"A1\"}]}]},"
            + "{\"factorFlag\":\"From\",\"model\":{\"number\":\"BM\"},\"ruleFactors\":[{\"number\":\"Account\",\"members\":[{\"number\":\"A2\"}]}]},"
            + "{\"value\":\" * 1.1\"}]}";

    private static FormView openDebug() {
        return RuleRows.open("emr_rule_debug", "rulelogic", LOGIC, "ruleId", "3", "modelId", "2");
    }

    @Test
    void showsTheGeneratedScriptAndRunsItOnOk() {
        FormView view = openDebug();
        CodeEdit editor = view.getControl("codeeditap");
        // The scope call comes first and the set call second, joined by the platform line
        // separator. The From factor becomes $.v inside the set call, followed by the appended
        // text.
        assertEquals("$.scope(\"Entity\", [{\"number\":\"E1\",\"range\":\"0\"}], []);" + System.lineSeparator()
                + "$.set(\"BM\", {\"Account\":\"A1\"}, $.v(\"BM\", {\"Account\":\"A2\"}) * 1.1);", editor.getText());

        view.getControl("btnok").click();
        // The unedited script runs and ends with a success message.
        assertEquals("调试成功。", view.lastMessage("success"));
    }

    @Test
    void anEditedScriptWithAnErrorIsReported() {
        FormView view = openDebug();
        CodeEdit editor = view.getControl("codeeditap");
        editor.setText("$.set(\"BM\", {}, $.v(\"BM\", {}) * );");
        view.getControl("btnok").click();
        // A syntax error is reported with a prefix holding the logic name L1.
        assertTrue(view.lastMessage("error").startsWith("[L1: "), view.lastMessage("error"));

        editor.setText("$.set(\"BM\", {}, \"text\");");
        view.getControl("btnok").click();
        // Setting a text value where a number is expected gives an error containing "not a
        // number".
        assertTrue(view.lastMessage("error").contains("not a number"), view.lastMessage("error"));
    }
}
