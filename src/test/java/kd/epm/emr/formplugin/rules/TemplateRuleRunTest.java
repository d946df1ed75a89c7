/*
 * Runs a template's rules end to end against an OLAP cube. saveAndRun clears the cube, points the
 * fixture's business model at cube C1 and stores LOGIC on rule 1, the rule the fixture assigns to
 * the template. It then writes three A2 amounts and calls executeBizRules with the model and
 * template ids, after which targets reads back every A1 cell. The tests check which cells receive
 * values and that the debug run writes no A1 cell.
 */
package kd.epm.emr.formplugin.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.olap.OlapServiceHelper;
import kd.bos.olap.common.CellSet;
import kd.bos.olap.dataSources.SaveCommandInfo;
import kd.bos.olap.dataSources.SelectCommandInfo;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.epbs.business.rules.api.Rules;
import kd.epm.epbs.business.rules.webapi.RuleExecuteServiceHelper;

/** The rules of a template run after a report of it is saved, the way the report calls them, over the business model's cube. */
class TemplateRuleRunTest {
    /** Account A1 = A2 * 2 at Entity E1 and the members under the Product root, but P2. */
    private static final String LOGIC = "{\"id\":\"8\",\"logicName\":\"L2\",\"sequence\":\"1\",\"scope\":["
            + "{\"number\":\"Entity\",\"members\":[{\"number\":\"E1\",\"range\":\"10\"}]},"
            + "{\"number\":\"Product\",\"members\":[{\"number\":\"Product\",\"range\":\"50\"}],\"excepts\":[{\"number\":\"P2\",\"range\":\"10\"}]}],"
            + "\"expressions\":[{\"factorFlag\":\"To\",\"model\":{\"number\":\"BM\"},\"ruleFactors\":[{\"number\":\"Account\",\"members\":[{\"number\":\"A1\"}]}]},"
            + "{\"factorFlag\":\"From\",\"model\":{\"number\":\"BM\"},\"ruleFactors\":[{\"number\":\"Account\",\"members\":[{\"number\":\"A2\"}]}]},"
            + "{\"value\":\" * 2\"}]}";
    /**
     * A new fixture per test method, so each run starts from its own rule and business model rows.
     */
    private final RuleFixture data = new RuleFixture();

    /** The fixture's business model on cube C1 with amounts of A2 as a report saved them; rule 1 (of the template) holds LOGIC. */
    private Map<Long, String> saveAndRun() {
        // Clearing first drops the cells of any earlier run, so targets sees only this run's
        // writes.
        OlapServiceHelper.clear();
        data.bizModel.set("cube", "C1");
        data.rule1.getDynamicObjectCollection("entryentity").addNew().set("content", LOGIC);
        SaveServiceHelper.save(new DynamicObject[]{data.bizModel, data.rule1});
        // Each row is entity, product and A2 amount: E1/P1=3, E1/P2=4 and E2/P1=5. Only E1/P1
        // falls in LOGIC's scope, since E2 is outside Entity E1 and P2 is excepted, so A1 there
        // becomes 3 * 2 = 6.
        for (String[] cell : new String[][]{{"E1", "P1", "3"}, {"E1", "P2", "4"}, {"E2", "P1", "5"}}) {
            SaveCommandInfo command = new SaveCommandInfo();
            command.addFixedDimension("Entity", cell[0]);
            CellSet cells = new CellSet(new String[]{"Product", "Account"}, new String[]{"fmoney"});
            cells.set(new String[]{cell[1], "A2"}, "fmoney", new BigDecimal(cell[2]));
            OlapServiceHelper.saveData("C1", command, cells);
        }
        // The tests expect an empty map from a run that succeeds.
        return RuleExecuteServiceHelper.executeBizRules(data.model.getLong("id"), data.template.getLong("id"));
    }

    /** The amounts of A1 in cube C1, as entity/product=amount. */
    private static List<String> targets() {
        SelectCommandInfo query = new SelectCommandInfo();
        query.addFilter("Account", "A1");
        // Each cell is formatted as entity/product=amount and then sorted, so comparisons do not
        // depend on the cube's return order.
        return OlapServiceHelper.queryData("C1", query).stream()
                .map(c -> c.getKey().get("Entity") + "/" + c.getKey().get("Product") + "=" + ((BigDecimal) c.getValue().get("fmoney")).intValue())
                .sorted().collect(Collectors.toList());
    }

    @Test
    void theRuleWritesTheComputedValueAtEachScopedCell() {
        assertTrue(saveAndRun().isEmpty());
        // The Product root range also reaches ProductNone, which has no A2 amount and so gets 0.
        assertTrue(targets().containsAll(List.of("E1/P1=6", "E1/ProductNone=0")), targets().toString());
    }

    @Test
    void membersOutOfTheScopeAreUntouchedAndADebugRunWritesNothing() {
        saveAndRun();
        // No A1 value is written for entity E2 or for the excepted product P2.
        assertEquals(List.of(), targets().stream().filter(t -> t.startsWith("E2/") || t.startsWith("E1/P2=")).collect(Collectors.toList()));
        OlapServiceHelper.clear();
        // After the cube is cleared, this run, with true as the third Rules argument, returns an
        // empty map and leaves no A1 cell at all.
        assertTrue(RuleExecuteServiceHelper.executeBizRules(new Rules(data.model.getLong("id"), data.rule1.getLong("id"), true)).isEmpty());
        assertEquals(List.of(), targets());
    }
}
