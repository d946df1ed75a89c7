/*
 * Exercises the sheet grid on a 5 by 5 sheet whose first 3 by 3 cells each hold their own
 * "row,column". It covers whole row and column moves, moves limited to a range, and when setting a
 * value counts as a change.
 */
package kd.epm.emr.common.spread;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.epm.emr.common.spread.sheet.Cell;
import kd.epm.emr.common.spread.sheet.Sheet;

class SheetTest {
    private static Sheet sheet() {
        Sheet sheet = new Sheet("Sheet1", 5, 5);
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                sheet.getCell(r, c).setValue(r + "," + c);
            }
        }
        return sheet;
    }

    private static Object value(Sheet sheet, int r, int c) {
        // getCell with false may return null, which the helper turns into a null value.
        Cell cell = sheet.getCell(r, c, false);
        return cell == null ? null : cell.getValue();
    }

    @Test
    void rowsAndColumnsMoveTheCells() {
        Sheet sheet = sheet();
        sheet.insertRow(1);
        assertNull(value(sheet, 1, 0));
        assertEquals("1,0", value(sheet, 2, 0));
        assertEquals(2, sheet.getCell(2, 0).getRow());
        assertEquals(6, sheet.getMaxRowCount());
        // After the row is removed, dropping column 0 shifts column 1 left; row 1 column 2 is then
        // null because column 3 held nothing.
        sheet.delRow(1);
        sheet.delColumn(0);
        assertEquals("1,1", value(sheet, 1, 0));
        assertNull(value(sheet, 1, 2));
        sheet.insertColumnToRight(0);
        assertEquals("1,2", value(sheet, 1, 2));
        assertEquals(5, sheet.getMaxColumnCount());
    }

    @Test
    void rangeRowsMoveOnlyTheirColumns() {
        Sheet sheet = sheet();
        // In columns 1 and 2 the cells move down two rows from row 0 while column 0 stays put.
        // Deleting three rows there later brings 1,1 back to row 0.
        sheet.insertRangeRows(1, 2, 0, 2);
        assertEquals("0,0", value(sheet, 0, 0));
        assertNull(value(sheet, 0, 1));
        assertEquals("0,1", value(sheet, 2, 1));
        sheet.delRangeRows(1, 2, 0, 3);
        assertEquals("1,1", value(sheet, 0, 1));
        assertEquals("2,0", value(sheet, 2, 0));
        sheet.delRangeCols(0, 0, 0, 1);
        assertEquals("1,1", value(sheet, 0, 0));
        assertEquals("1,0", value(sheet, 1, 0));
    }

    @Test
    void aValueChangesOnlyWhenItDiffers() {
        Cell cell = new Sheet().getCell(0, 0);
        assertTrue(cell.setValue("12.50"));
        cell.setChangeVal(false);
        assertFalse(cell.setValue(new java.math.BigDecimal("12.5")));
        assertFalse(cell.isChangeVal());
        // Null counts as a change, while 12.5 after "12.50" did not.
        assertTrue(cell.setValue(null));
        assertTrue(cell.isChangeVal());
    }
}
