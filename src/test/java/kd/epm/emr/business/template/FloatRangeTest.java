/*
 * Checks how a row float inside the fixture area C3:E6 maps to sheet cells. It covers the float's
 * header and data ranges once a property header sits left of the account header, the lookup of
 * float header and relation cells by sheet position, and the members a fixed data cell stands for.
 */
package kd.epm.emr.business.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.epm.emr.business.template.areasetting.DataAreaSetting;
import kd.epm.emr.business.template.areasetting.IFloatInfo;
import kd.epm.emr.business.template.headerarea.HeaderInfo;
import kd.epm.emr.business.template.headerarea.IHeaderInfo;
import kd.epm.emr.common.template.Tuple;
import kd.epm.epbs.common.util.RangeModel;

/** The area C3:E6 with its row float on rows 4..5; a property header added left of the account header. */
class FloatRangeTest {
    /**
     * Under JUnit's default per-method lifecycle, instance fields are built again for every test,
     * so the header added in one test does not reach the others.
     */
    private final DataAreaSetting area = TemplateModels.floatArea();
    private final IFloatInfo floatInfo = area.getFloatInfos().get(0);

    @Test
    void aRowFloatSpansItsRowsAcrossTheHeaders() {
        // With two row headers the header columns are A and B; the float's offsets 1..2 from row 3
        // give rows 4..5, hence A4:B5 for the headers and C4:E5 for the data.
        area.getRowHeaders().add(0, new HeaderInfo(IHeaderInfo.PROPERTY, "color", "Account"));
        floatInfo.setFloat_offset(0);
        QuickFloatBean qfb = new QuickFloatBean(area, floatInfo);
        assertEquals("A4:B5", qfb.getFloatRange().getAreaRangeStr());
        assertEquals("C4:E5", qfb.getFloatDataRange().getAreaRangeStr());
        // The test expects zero-based positions: row 4 is 3 and column C is 2.
        assertEquals(3, qfb.getStart());
        assertEquals(2, qfb.getDStart());
        assertEquals(0, qfb.getOtherFStart());
        assertEquals(2, qfb.getfSize());
        assertEquals(List.of("Account"), qfb.getDimNums());

        Tuple<List<RangeModel>, List<RangeModel>> cells = area.getFloatDimRanges(floatInfo);
        assertEquals("B4:B5", cells.k.get(0).getAreaRangeStr());
        assertEquals("A4:A5", cells.v.get(0).getAreaRangeStr());
        assertTrue(area.isFloat(2, true));
        assertFalse(area.isFloat(3, true));
    }

    @Test
    void membersArePickedInFloatHeaderAndRelationCells() {
        SheetManager sm = new SheetManager();
        sm.addAreaRange(area);
        sm.addAreaRange(TemplateModels.relationArea());

        // Without the extra header the account header is column B, so (3, 1) is B4, a float header
        // cell. B3 lies outside the float and C4 is data, so both of those give null.
        FloatCellInfo header = sm.getFloatCellInfo(3, 1);
        assertEquals("Account", header.getDimNum());
        assertTrue(header.getHeaderObject().isFloat());
        assertEquals("view1", header.getRowColDimEntry().getViewNumber());
        assertNull(sm.getFloatCellInfo(2, 1));
        assertNull(sm.getFloatCellInfo(3, 2));

        FloatCellInfo relation = sm.getFloatCellInfo(10, 2);
        assertEquals("f_entity", relation.getFieldNum());
        assertEquals("Entity", relation.getDimNum());
        assertEquals("C10:C12", sm.getAreaRanges().get(1).getRelationFloatRanges().k.get(0).getAreaRangeStr());
    }

    @Test
    void aCellOfTheAreaStandsForItsHeaderMembers() {
        SheetManager sm = new SheetManager();
        sm.addAreaRange(area);
        // Cell (5, 3) is D6: account header object 3 and period object 1, neither a float
        // placeholder, so both members are named.
        CellInfo fixed = new CellInfo(5, 3, sm, null);
        assertTrue(fixed.isMDCell());
        assertEquals("Account:Account 3;Period:Period 1", fixed.getRCDimMemberMessage(true));
        assertFalse(new CellInfo(3, 3, sm, null).isMDCell());
        assertNull(new CellInfo(0, 0, sm, null).getAreaSetting());
    }
}
