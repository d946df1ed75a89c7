/*
 * Tests FloatLogicHelper against one sheet that holds a float area and a relation area. It checks
 * how original ranges are fixed, which float rows have a member but no value or a value but an
 * incomplete member, and which row operations fall inside the float or relation area.
 */
package kd.epm.emr.formplugin.report.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.cache.ThreadCache;
import kd.epm.emr.business.template.SheetManager;
import kd.epm.emr.business.template.TemplateModels;
import kd.epm.emr.business.template.areasetting.DataAreaSetting;
import kd.epm.emr.business.template.headerarea.HeaderObject;
import kd.epm.emr.common.spread.sheet.Sheet;
import kd.epm.emr.common.template.enums.RowColExcuteEnum;
import kd.epm.emr.formplugin.report.cache.MatchFloatOrRelationAreaInfo;
import kd.epm.emr.formplugin.spread.AskExcuteInfo;

/** A report sheet with the area C3:E6 (its row float on rows 4..5) and the relation area C10:D12. */
class FloatLogicHelperTest {
    /**
     * JUnit builds a new instance for every test, so each test gets its own sheet and areas.
     */
    private final SheetManager sm = new SheetManager();
    private final DataAreaSetting area = TemplateModels.floatArea();

    FloatLogicHelperTest() {
        sm.setSheet(new Sheet("Sheet1", 20, 10));
        sm.addAreaRange(area);
        sm.addAreaRange(TemplateModels.relationArea());
    }

    @AfterEach
    void endRequest() {
        // Clearing the thread cache after each test keeps anything stored there from carrying into
        // the next test.
        ThreadCache.clear();
    }

    @Test
    void theOriginalRangesAreTheRangesWhenOpened() {
        // With true, the first call records C3:E6. A second call with true after the range grows
        // to C3:E9 keeps C3:E6, while a call with false takes the current C3:E9.
        FloatLogicHelper.fixOriginalRange(sm, true);
        area.setAreaRange("C3:E9");
        FloatLogicHelper.fixOriginalRange(sm, true);
        assertEquals("C3:E6", area.getOriginalAreaRange());
        // The float info also keeps its original range, B4:B5.
        assertEquals("B4:B5", area.getFloatInfos().get(0).getOriginalRange());
        FloatLogicHelper.fixOriginalRange(sm, false);
        assertEquals("C3:E9", area.getOriginalAreaRange());
    }

    @Test
    void floatRowsWithAMemberButNoValueAndValuesWithoutAMember() {
        // A member A100 is put at position 1 of the first row header's objects, and one cell gets
        // the value 5.
        area.getRowHeaders().get(0).getHeaderObjects().set(1, new HeaderObject(true, "A100", "A100"));
        sm.getSheet().getCell(4, 3).setValue(5);
        // Index 3 is reported as having a member but no value, and index 4 as having a value but
        // no complete member.
        assertEquals(List.of(3), FloatLogicHelper.getHasMemNotValueRC(sm.getSheet(), area, area.getFloatInfos().get(0)));
        assertEquals(List.of(4), FloatLogicHelper.getHasValueNotCompleteMemRC(sm, area, area.getFloatInfos().get(0)));
    }

    @Test
    void rowOperationsMatchTheFloatOrRelationAreaTheyFallIn() {
        // The insert-row request names rows 4, 10 and 7. Row 4 lies in the float rows and row 10
        // in the relation area, while row 7 lies in neither and yields no match.
        AskExcuteInfo info = new AskExcuteInfo(0, RowColExcuteEnum.INSERTROW, new ArrayList<>(Arrays.asList(4, 10, 7)));
        List<MatchFloatOrRelationAreaInfo> matches = FloatLogicHelper.matchFloatOrRelationArea(sm, info);
        assertEquals(2, matches.size());
        assertEquals(List.of(4), matches.get(0).getRowOrCols());
        // The matches come back as the float area first, then the relation area, each with only
        // its own row.
        assertEquals(List.of(10), matches.get(1).getRowOrCols());
    }
}
