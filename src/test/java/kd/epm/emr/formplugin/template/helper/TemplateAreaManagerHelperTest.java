/*
 * Checks how row and column inserts and deletes reshape one data area held by a SheetManager, and
 * which operations the check refuses. apply builds an AskExcuteInfo, runs adjustMultiAreaSetting
 * and then correctionAreaSettings; the tests read back range, float offsets, headers and sequence
 * info. Positions are 0-based sheet indexes: index 4 is sheet row 5, the float's second row. check
 * runs rowColOperationCheck, which returns or throws KDBizException with the asserted message.
 */
package kd.epm.emr.formplugin.template.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.epm.emr.business.template.SequenceInfo;
import kd.epm.emr.business.template.SheetManager;
import kd.epm.emr.business.template.TemplateModels;
import kd.epm.emr.business.template.areasetting.DataAreaSetting;
import kd.epm.emr.business.template.areasetting.IDataAreaSetting;
import kd.epm.emr.business.template.areasetting.IFloatInfo;
import kd.epm.emr.common.spread.domain.view.event.NotifyEvent;
import kd.epm.emr.common.template.enums.RowColExcuteEnum;
import kd.epm.emr.formplugin.spread.AskExcuteInfo;
import kd.epm.epbs.common.util.RangeModel;

/** The fixed area C3:E6 with a row float on its rows 4..5 (offsets 1..2) and row numbers in B4:B5. */
class TemplateAreaManagerHelperTest {
    /**
     * JUnit makes a new instance for each test, so every test starts from a fresh manager, area
     * and empty removed set; state only carries across the calls within one test.
     */
    private final SheetManager sm = new SheetManager();
    private final IDataAreaSetting area = TemplateModels.floatArea();
    private final Set<SequenceInfo> removed = new HashSet<>();

    TemplateAreaManagerHelperTest() {
        sm.addAreaRange(area);
    }

    private void apply(RowColExcuteEnum method, Integer... positions) {
        // Row methods go with operation 0 and column methods with 1.
        int operation = method == RowColExcuteEnum.INSERTROW || method == RowColExcuteEnum.DELETEROW ? 0 : 1;
        TemplateAreaManagerHelper.adjustMultiAreaSetting(removed, sm,
                new AskExcuteInfo(operation, method, new ArrayList<>(Arrays.asList(positions))), false);
        // Correction runs after every adjustment, so the assertions see the corrected area.
        TemplateAreaManagerHelper.correctionAreaSettings(sm);
    }

    private IFloatInfo floatInfo() {
        return area.getFloatInfos().get(0);
    }

    private String rowHeader(int offset) {
        return area.getRowHeaders().get(0).getHeaderObjects().get(offset).getNumber();
    }

    @Test
    void aRowInsertedInAFloatGrowsTheAreaAndTheFloat() {
        // Index 4 is inside the float, so area and float end both grow by one: C3:E6 to C3:E7, end
        // offset 2 to 3, and B4:B5 to B4:B6.
        apply(RowColExcuteEnum.INSERTROW, 4);
        assertEquals("C3:E7", area.getAreaRange());
        assertEquals(3, floatInfo().getRowEnd_offset());
        assertEquals(5, area.getRowHeaders().get(0).getHeaderObjects().size());
        assertTrue(area.getRowHeaders().get(0).getHeaderObjects().get(2).isFloat());
        assertEquals("Account3", rowHeader(4));
        assertEquals("B4:B6", area.getSequenceInfos().get(0).getSeqArea());
        // A row above the area shifts it down to C4:E8, while the float's offset, counted from the
        // area's top, stays 1.
        apply(RowColExcuteEnum.INSERTROW, 0);
        assertEquals("C4:E8", area.getAreaRange());
        assertEquals(1, floatInfo().getRow_offset());
    }

    @Test
    void deletedRowsLeaveTheAreaFloatAndHeaders() {
        // Rows 3 and 4 are the area's first row and the float's first row; the area shrinks by
        // two, and the float's remaining row, once sheet row 5, is now the area's top at offset 0.
        apply(RowColExcuteEnum.DELETEROW, 2, 3);
        assertEquals("C3:E4", area.getAreaRange());
        assertEquals(0, floatInfo().getRow_offset());
        assertEquals(0, floatInfo().getRowEnd_offset());
        assertEquals("Account3", rowHeader(1));
        assertEquals("B3:B3", area.getSequenceInfos().get(0).getSeqArea());
        // Deleting the float's last row removes the float and its sequence info, which is put in
        // removed.
        apply(RowColExcuteEnum.DELETEROW, 2);
        assertTrue(area.getFloatInfos().isEmpty());
        assertTrue(area.getSequenceInfos().isEmpty());
        assertEquals(1, removed.size());
        assertEquals("Account3", rowHeader(0));
        // Deleting the area's only row empties the manager's list.
        apply(RowColExcuteEnum.DELETEROW, 2);
        assertTrue(sm.getAreaRanges().isEmpty());
    }

    @Test
    void columnsMoveTheAreaAndTheFloatRangeFollows() {
        // A column before the area shifts it to D3:F6, and the float range, left of the area,
        // follows to column C.
        apply(RowColExcuteEnum.INSERTCOL, 0);
        assertEquals("D3:F6", area.getAreaRange());
        assertEquals("C4:C5", area.getFloatRange(floatInfo(), new RangeModel(area.getAreaRange())).getAreaRangeStr());
        // Index 4 is column E, inside the area, so the area loses a column and one column header.
        apply(RowColExcuteEnum.DELETECOL, 4);
        assertEquals("D3:E6", area.getAreaRange());
        assertEquals(2, area.getColHeaders().get(0).getHeaderObjects().size());
        floatInfo().setFloat_offset(1);
        assertEquals("B3:E6", area.getAreaRangeWithFloat());
    }

    private void check(RowColExcuteEnum method, boolean isReport, Integer... positions) {
        int operation = method == RowColExcuteEnum.INSERTROW || method == RowColExcuteEnum.DELETEROW ? 0 : 1;
        AskExcuteInfo info = new AskExcuteInfo(operation, method, new ArrayList<>(Arrays.asList(positions)));
        TemplateAreaManagerHelper.rowColOperationCheck(new NotifyEvent(info, null), sm, isReport, null);
    }

    @Test
    void operationsTheAreasRefuse() {
        // Index 3 is sheet row 4, the float's first row, so outside a report a row may go in
        // there.
        check(RowColExcuteEnum.INSERTROW, false, 3);
        check(RowColExcuteEnum.DELETEROW, true, 3);
        // Index 1 is column B, where the row numbers B4:B5 sit; a column there is refused with
        // this exact text.
        KDBizException colInFloat = assertThrows(KDBizException.class, () -> check(RowColExcuteEnum.INSERTCOL, false, 1));
        assertEquals("行浮动时，不允许在浮动区域插入列。", colInFloat.getMessage());
        // In a report one float row alone may go (index 3 above) but both at once may not, and
        // index 2 is the area's fixed first row.
        assertThrows(KDBizException.class, () -> check(RowColExcuteEnum.DELETEROW, true, 3, 4));
        assertThrows(KDBizException.class, () -> check(RowColExcuteEnum.DELETEROW, true, 2));
    }

    @Test
    void aReportTakesColumnsOnlyInsideAColumnFloat() {
        DataAreaSetting colFloat = new DataAreaSetting();
        colFloat.setAreaRange("C3:F5");
        colFloat.getColHeaders().add(TemplateModels.header("Period", 4, 1, 2));
        DataAreaSetting.FloatInfo f = new DataAreaSetting.FloatInfo();
        f.setCol_offset(1);
        f.setColEnd_offset(2);
        colFloat.getFloatInfos().add(f);
        colFloat.refresh();
        // Replaces the constructor's row float with a column float on offsets 1..2, columns D and
        // E of C3:F5.
        sm.getAreaRanges().set(0, colFloat);
        check(RowColExcuteEnum.INSERTCOL, true, 3);
        // Index 5 is column F, a fixed column of the area, so a report refuses it with the
        // asserted text.
        KDBizException fixedColumn = assertThrows(KDBizException.class, () -> check(RowColExcuteEnum.INSERTCOL, true, 5));
        assertEquals("固定区域内不允许插入和删除行列。", fixedColumn.getMessage());
    }
}
