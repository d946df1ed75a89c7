/*
 * Builds a spread JSON from an empty 20 by 10 sheet with a few cells filled, syncs it into a Sheet
 * held by a SheetManager, and checks each kind of cell came across. Cells the JSON does not
 * mention lose the value and formula they had, so the sync replaces what the sheet held rather
 * than merging into it. The last assertion checks that an empty spread JSON carries an empty data
 * table.
 */
package kd.epm.emr.formplugin.template.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.epm.emr.business.template.SheetManager;
import kd.epm.emr.common.spread.sheet.Sheet;
import kd.epm.emr.common.spread.util.CellUserObjectHelper;
import kd.epm.emr.common.spread.util.DataAndJsonTranslator;

/** The designer's save copies the client spread's values, formulas and locks into the sheet model. */
class SpreadJsonHelperTest {
    private static String spreadJson() {
        JSONObject json = DataAndJsonTranslator.fromSpreadJson(DataAndJsonTranslator.getEmptySpreadJson(20, 10, 0, 0));
        JSONObject dataTable = DataAndJsonTranslator.getSelectedSheet(json).getJSONObject("data").getJSONObject("dataTable");
        // Row 0 gets a text padded with a space and a no-break space, and an amount in
        // parentheses; the assertions expect "Report" and -1234.50, the parentheses giving the
        // minus.
        dataTable.put("0", JSONObject.parseObject("{\"0\":{\"value\":\" Report\\u00A0\"},\"1\":{\"value\":\"(1,234.50)\"}}"));
        // Row 2: column 3 has a formula with a cached value and column 4 only a locked style,
        // which must become the cell's lock flag.
        dataTable.put("2", JSONObject.parseObject("{\"3\":{\"formula\":\"=B1*2\",\"value\":-2469},\"4\":{\"style\":{\"locked\":true}}}"));
        return json.toJSONString();
    }

    @Test
    void valuesFormulasAndLocksComeIntoTheSheet() {
        SheetManager sm = new SheetManager();
        Sheet sheet = new Sheet("Sheet1", 20, 10);
        // Neither cell appears in the JSON, so both test that the sync clears old content.
        sheet.getCell(5, 5).setValue("old");
        sheet.getCell(6, 6).setFormula("=A1");
        sm.setSheet(sheet);

        SpreadJsonHelper.syncSpreadCellToSm(spreadJson(), sm, "Sheet1");

        assertEquals("Report", sheet.getCell(0, 0).getValue());
        // compareTo ignores scale, so -1234.5 passes too, where equals would not.
        assertEquals(0, new BigDecimal("-1234.50").compareTo((BigDecimal) sheet.getCell(0, 1).getValue()));
        assertEquals("=B1*2", sheet.getCell(2, 3).getFormula());
        assertTrue(CellUserObjectHelper.isLock(sheet.getCell(2, 4)));
        assertNull(sheet.getCell(5, 5).getValue());
        assertFalse(sheet.getCell(6, 6).hasFormula());
        assertEquals("{\"dataTable\":{}}", DataAndJsonTranslator.getSelectedSheet(
                DataAndJsonTranslator.fromSpreadJson(DataAndJsonTranslator.getEmptySpreadJson(3, 4, 1, 2))).getString("data"));
    }
}
