/*
 * Builds the template used by the template tests, from dimensions and members up to a full model.
 * header builds the member rows and columns of a data area, floatArea and relationArea build the
 * two areas, and templateModel places both on a 20 by 10 sheet together with page and viewpoint
 * dimensions. Every call creates new objects, so a test may change its copy freely.
 */
package kd.epm.emr.business.template;

import com.google.common.collect.Lists;
import java.util.Collections;

import kd.epm.emr.business.template.arearangedim.DefaultRowColDimensionEntry;
import kd.epm.emr.business.template.areasetting.DataAreaSetting;
import kd.epm.emr.business.template.dimension.DefaultDimension;
import kd.epm.emr.business.template.dimension.SortDiminfo;
import kd.epm.emr.business.template.headerarea.HeaderInfo;
import kd.epm.emr.business.template.headerarea.HeaderObject;
import kd.epm.emr.business.template.headerarea.IHeaderInfo;
import kd.epm.emr.business.template.pagedim.DefaultPageDimensionEntry;
import kd.epm.emr.business.template.relation.RelationAreaInfo;
import kd.epm.emr.business.template.viewpointdim.DefaultViewPointDimensionEntry;
import kd.epm.emr.common.spread.sheet.Sheet;
import kd.epm.emr.common.spread.util.CellUserObjectHelper;
import kd.epm.emr.common.template.EmrDefaultDimMember;
import kd.epm.emr.common.template.enums.SortTypeEnum;

/** A template as the designer builds it, for the template tests. */
public final class TemplateModels {
    private TemplateModels() {
    }

    public static DefaultDimension dim(String number) {
        // The id is the number's String.hashCode, so the same number gives the same id on every
        // call. The member model is derived from the number, so Account gives epbs_accountmember.
        DefaultDimension dim = new DefaultDimension((long) number.hashCode(), number + " name", number, 1);
        dim.setMemberModel("epbs_" + number.toLowerCase() + "member");
        return dim;
    }

    public static EmrDefaultDimMember member(String number) {
        // Every member carries the same 7L, view1 and parent values; 7L is also the value the
        // headers and the Entity dim view use.
        return new EmrDefaultDimMember((long) number.hashCode(), number + " name", number, 1, 7L, "view1", "parent");
    }

    /**
     * Positions floatFrom..floatTo, inclusive, become float placeholders with no number or name,
     * and the others become fixed members. For example, header("Account", 4, 1, 2) gives Account0,
     * float, float, Account3, named Account 0 and Account 3. Passing -1, -1 leaves no float.
     */
    public static HeaderInfo header(String dim, int size, int floatFrom, int floatTo) {
        HeaderInfo header = new HeaderInfo(IHeaderInfo.DIMENSION, dim);
        for (int i = 0; i < size; i++) {
            boolean inFloat = i >= floatFrom && i <= floatTo;
            header.getHeaderObjects().set(i, inFloat ? new HeaderObject(true, null, null)
                    : new HeaderObject(false, dim + i, dim + " " + i, "1", 7L, "view1", null));
        }
        return header;
    }

    /** Fixed area C3:E6 (account rows, period columns), a row float on its rows 1..2. */
    public static DataAreaSetting floatArea() {
        DataAreaSetting area = new DataAreaSetting();
        // C3:E6 has four rows and three columns, matching the four account and three period header
        // objects built below.
        area.setAreaRange("C3:E6");
        area.setRowdims(Lists.newArrayList("Account"));
        area.setColdims(Lists.newArrayList("Period"));
        area.getRowHeaders().add(header("Account", 4, 1, 2));
        area.getColHeaders().add(header("Period", 3, -1, -1));
        DefaultViewPointDimensionEntry viewpoint = new DefaultViewPointDimensionEntry();
        viewpoint.setDimension(dim("Currency"));
        viewpoint.setMember(member("CNY"));
        area.getAreaViewpointmembentry().add(viewpoint);
        DataAreaSetting.FloatInfo floatInfo = new DataAreaSetting.FloatInfo();
        // Offsets count from the area's first row, so 1..2 are sheet rows 4..5, the same rows that
        // the header placeholders and the sequence range B4:B5 cover.
        floatInfo.setRow_offset(1);
        floatInfo.setRowEnd_offset(2);
        DefaultRowColDimensionEntry entry = new DefaultRowColDimensionEntry();
        entry.setDimension(dim("Account"));
        entry.setFloat(true);
        entry.setViewNumber("view1");
        entry.addOneMember(member("A100"));
        floatInfo.getPartition().addOneRowColDimensionEntry(entry);
        SortDiminfo sort = new SortDiminfo();
        sort.setSortType(SortTypeEnum.DIMENSION);
        sort.setOrderBy("Dimension_0");
        sort.setSortOrder("1");
        floatInfo.setSortDimInfos(Lists.newArrayList(sort));
        floatInfo.setExpandType("0");
        area.getFloatInfos().add(floatInfo);
        area.getSequenceInfos().add(new SequenceInfo("B4:B5"));
        area.refresh();
        return area;
    }

    /**
     * Two relation fields over C10:D12. f_entity, in column C, has an Entity member scope and an
     * Entity header dimension; f_amount, in column D, has neither.
     */
    public static DataAreaSetting relationArea() {
        DataAreaSetting area = new DataAreaSetting();
        area.setAreaRange("C10:D12");
        RelationAreaInfo relation = new RelationAreaInfo("rel01");
        relation.setCols(Lists.newArrayList("f_entity", "f_amount"));
        DefaultPageDimensionEntry scope = new DefaultPageDimensionEntry();
        scope.setDimension(dim("Entity"));
        scope.addOneMember(member("E01"));
        relation.getMemberScopes().put("f_entity", scope);
        area.setRelationAreaInfo(relation);
        area.getColHeaders().add(new HeaderInfo(1L, "f_entity", "Entity", IHeaderInfo.RELFIELD, "Entity"));
        area.getColHeaders().add(new HeaderInfo(2L, "f_amount", "Amount", IHeaderInfo.RELFIELD, null));
        return area;
    }

    public static TemplateModel<EmrTemplateInfo> templateModel() {
        TemplateModel<EmrTemplateInfo> model = TemplateModel.getInstance();
        model.setBizModelId(11L);
        model.setBizModel("BM01");
        model.setRowcolDims(Lists.newArrayList("Account", "Period"));
        DefaultPageDimensionEntry page = new DefaultPageDimensionEntry();
        page.setDimension(dim("Entity"));
        page.addOneMember(member("E01"));
        page.addOneMember(member("E02"));
        page.setViewNumber("view1");
        model.addPagemembentry(page);
        DefaultViewPointDimensionEntry viewpoint = new DefaultViewPointDimensionEntry();
        viewpoint.setDimension(dim("Year"));
        viewpoint.setMember(member("FY2026"));
        model.addViewpointmembentry(viewpoint);
        model.setFilterDims(Lists.newArrayList("Entity"));
        model.setDimViews(Collections.singletonMap("Entity", 7L));
        SheetManager sm = new SheetManager();
        Sheet sheet = new Sheet("Sheet1", 20, 10);
        sheet.getCell(0, 0).setValue("Report");
        sheet.getCell(3, 2).setValue(new java.math.BigDecimal("12.50"));
        // D4 doubles C4, which is cell (3, 2) holding 12.50.
        sheet.getCell(3, 3).setFormula("=C4*2");
        CellUserObjectHelper.setLock(sheet.getCell(1, 1), true);
        sm.setSheet(sheet);
        // The float area is added before the relation area, so they are indexes 0 and 1 of
        // getAreaRanges, as the tests read them.
        sm.addAreaRange(floatArea());
        sm.addAreaRange(relationArea());
        model.setSheetManager(sm);
        return model;
    }
}
