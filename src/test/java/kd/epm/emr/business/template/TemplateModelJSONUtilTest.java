/*
 * Round-trips the fixture template through its JSON. A multi-sheet model and a lone sheet manager
 * are each written, parsed and written again, and each must give the same string. Spot checks
 * confirm that area types, float settings, header members, cell contents and flags come back.
 */
package kd.epm.emr.business.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.epm.emr.business.template.areasetting.DataAreaSetting;
import kd.epm.emr.business.template.areasetting.IDataAreaSetting;
import kd.epm.emr.common.spread.domain.PageDimDomain;
import kd.epm.emr.common.spread.domain.ViewPointDimDomain;
import kd.epm.emr.common.spread.domain.view.FilterView;
import kd.epm.emr.common.spread.model.DimMember;
import kd.epm.emr.common.spread.model.Dimension;
import kd.epm.emr.common.spread.model.IDimMember;
import kd.epm.emr.common.spread.sheet.Sheet;
import kd.epm.emr.common.spread.util.CellUserObjectHelper;
import kd.epm.emr.common.template.enums.FloatTypeEnum;

class TemplateModelJSONUtilTest {
    @Test
    void theDesignersModelComesBackFromItsJson() {
        MultiSheetTemplateModel<EmrTemplateInfo> multi = MultiSheetTemplateModel.getInstance();
        multi.initTemplateModel(TemplateModels.templateModel());
        String json = TemplateModelJSONUtil.toJsonMulti(multi);

        IMultiSheetTemplateModel<EmrTemplateInfo> parsed = TemplateModelJSONUtil.parseIMultiSheetTemplateModel(json);

        // Equal output proves nothing was dropped or reordered between writing and reading.
        assertEquals(json, TemplateModelJSONUtil.toJsonMulti(parsed));
        ISheetManager sm = parsed.getTemplateModels().get("Sheet1").getSheetManager();
        IDataAreaSetting area = sm.getAreaRanges().get(0);
        assertTrue(area instanceof DataAreaSetting);
        assertEquals(FloatTypeEnum.ROW, area.getFloatOnWhere());
        assertEquals("Account", area.getFloatInfos().get(0).groupFloatDimSetting().get("Account").getDimension().getNumber());
        // Header object 1 is a float placeholder, built with a null number; object 3 is a fixed
        // member in view1.
        assertNull(area.getRowHeaders().get(0).getHeaderObjects().get(1).getNumber());
        assertEquals("view1", area.getRowHeaders().get(0).getHeaderObjects().get(3).getViewNumber());
        assertTrue(sm.getAreaRanges().get(1).isRelation());
        Sheet sheet = (Sheet) sm.getSheet();
        // The value was stored as 12.50; compareTo ignores BigDecimal scale, so the check holds
        // whether or not the scale survives.
        assertEquals(0, new java.math.BigDecimal("12.5").compareTo((java.math.BigDecimal) sheet.getCell(3, 2).getValue()));
        assertEquals("=C4*2", sheet.getCell(3, 3).getFormula());
        assertTrue(CellUserObjectHelper.isLock(sheet.getCell(1, 1)));
    }

    @Test
    void theSheetManagerComesBackFromItsJson() {
        ISheetManager sm = TemplateModels.templateModel().getSheetManager();
        // A deleted float value, members A100 and P1 with the value 5, is added so that this part
        // of the area is serialized too.
        sm.getAreaRanges().get(0).addDelFloatValue(java.util.Arrays.asList("A100", "P1"), new java.math.BigDecimal("5"));
        PageDimDomain page = new PageDimDomain();
        Dimension entity = new Dimension("Entity", "Entity name", "epbs_entitymember");
        entity.addMember(new DimMember("E01 name", "E01", "view1", entity));
        page.addDimension(entity);
        sm.setFilterView(new FilterView(new ViewPointDimDomain(), page, null));
        Sheet sheet = (Sheet) sm.getSheet();
        sheet.getCell(3, 2).setValue(new java.math.BigDecimal("7"));
        // setValue marks the cell as changed; clearing the flag lets the test check that false
        // survives the round trip.
        sheet.getCell(3, 2).setChangeVal(false);
        String json = TemplateModelJSONUtil.toJsonSheetManager(sm);

        // Parsing here goes through SpreadDataModelUtil, so the test also expects its reader and
        // writer to agree with TemplateModelJSONUtil's output.
        ISheetManager parsed = SpreadDataModelUtil.getSheetManager(json);

        assertEquals(json, SpreadDataModelUtil.toJson(parsed));
        IDimMember e01 = parsed.getFilterView().getPageDomain().getDimensions().get(0).getMembers().get(0);
        assertEquals("E01", e01.getNumber());
        // The parsed member must link back to its Entity dimension, not only carry its own number.
        assertEquals("Entity", e01.getDimension().getNumber());
        kd.epm.emr.common.spread.sheet.Cell cell = ((Sheet) parsed.getSheet()).getCell(3, 2);
        assertEquals(new java.math.BigDecimal("7"), cell.getValue());
        assertTrue(!cell.isChangeVal());
    }
}
