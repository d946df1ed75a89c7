/*
 * Exercises the report-entry form emr_reportprocess end to end. Each test stores one template
 * through storeTemplate, opens it with openReport, and drives it as the client would through type,
 * save, callBack, ask and client. It then checks what the form sent back, using shown or the
 * form's messages. The template has Entity as its page dimension and three areas on one sheet: a
 * row-float data area C3:D4, a column-float area G3:H3 and a relation area C7:D7. Rows and columns
 * are passed zero-based, so (2, 2) is cell C3 and (3, 1) is B4, the header cell of the float row.
 * Each openReport call opens its own view, so two views of one template can be driven side by
 * side.
 */
package kd.epm.emr.formplugin.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.CodeEdit;
import kd.bos.form.spread.Spread;
import kd.bos.form.spread.SpreadPostDataInfo;
import kd.bos.host.FormHost;
import kd.bos.mvc.form.FormView;
import kd.bos.olap.OlapServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.emr.business.template.EmrTemplateInfo;
import kd.epm.emr.business.template.SheetManager;
import kd.epm.emr.business.template.TemplateModel;
import kd.epm.emr.business.template.TemplateModelJSONUtil;
import kd.epm.emr.business.template.arearangedim.DefaultRowColDimensionEntry;
import kd.epm.emr.business.template.areasetting.DataAreaSetting;
import kd.epm.emr.business.template.dimension.DefaultDimension;
import kd.epm.emr.business.template.headerarea.HeaderInfo;
import kd.epm.emr.business.template.headerarea.HeaderObject;
import kd.epm.emr.business.template.headerarea.IHeaderInfo;
import kd.epm.emr.business.template.pagedim.DefaultPageDimensionEntry;
import kd.epm.emr.business.template.relation.RelationAreaInfo;
import kd.epm.emr.business.template.service.impl.TemplateServiceImpl;
import kd.epm.emr.common.spread.model.StatusBarModel;
import kd.epm.emr.common.spread.sheet.Sheet;
import kd.epm.emr.common.spread.util.DataAndJsonTranslator;
import kd.epm.emr.common.template.EmrDefaultDimMember;
import kd.epm.emr.formplugin.ModelData;
import kd.epm.epbs.business.relation.IRdQueryService;
import kd.epm.epbs.common.enums.RangeEnum;

class ReportProcessTest {
    /** The page field of the Entity dimension: member entity and dimension number. */
    private static final String ENTITY_FIELD = "epbs_member!entity";
    /**
     * Supplies the ids of the model, dimensions and members that the tests look up by name;
     * storeTemplate adds A1 and A2 to its ids map so data.id can resolve them too.
     */
    private final ModelData data = new ModelData();

    /**
     * A template of model M1 (cube C1): page Entity (E1, E2); area C3:D4, rows the Product root and a float row
     * (members under it), columns Account A1 and A2; a column float area and a relation area.
     */
    private long storeTemplate() {
        OlapServiceHelper.clear();
        // Account is created here, while Entity and Product come from data; the new id in dim
        // serves the view, the two members and the business model entry.
        long dim = ModelData.row("epbs_dimension", "Account", "model", data.id("model"), "dtypeid", data.id("typeAccount"));
        long view = ModelData.row("epbs_dimensionview", "AccountView", "model", data.id("model"), "dimension", dim);
        for (String a : new String[]{"A1", "A2"}) {
            // Kept in data.ids so that later lookups of A1 and A2 work like those of the pre-built
            // members.
            data.ids.put(a, ModelData.row("epbs_member", a, "model", data.id("model"), "dimension", dim, "view", view));
        }
        long bizModel = ModelData.row("emr_bizmodel", "BM1", "model", data.id("model"), "cube", "C1", "enable", true);
        DynamicObject bizModelRow = BusinessDataServiceHelper.loadSingle(bizModel, "emr_bizmodel");
        // The business model lists Entity, Product and Account: the page dimension and the row and
        // column dimensions of the data areas. The loaded row is saved again once these entries
        // are added.
        for (long d : new long[]{data.id("Entity"), data.id("Product"), dim}) {
            bizModelRow.getDynamicObjectCollection("dimentry").addNew().set("dimension", d);
        }
        SaveServiceHelper.save(new DynamicObject[]{bizModelRow});
        TemplateModel<EmrTemplateInfo> model = TemplateModel.getInstance();
        model.setBizModelId(bizModel);
        model.setRowcolDims(Arrays.asList("Product", "Account"));
        DefaultPageDimensionEntry page = new DefaultPageDimensionEntry();
        page.setDimension(dim("Entity"));
        // Two page members; the opened report starts on E1, as the cell info checked in the status
        // bar test shows.
        page.addOneMember(member("E1", "EntityView"));
        page.addOneMember(member("E2", "EntityView"));
        page.setViewNumber("EntityView");
        model.addPagemembentry(page);
        SheetManager sm = new SheetManager();
        sm.setSheet(new Sheet("Sheet1", 10, 6));
        DataAreaSetting area = new DataAreaSetting();
        area.setAreaRange("C3:D4");
        area.setRowdims(Collections.singletonList("Product"));
        area.setColdims(Collections.singletonList("Account"));
        // Row slot 0 is the Product root (sheet row 3) and slot 1 the float row (sheet row 4);
        // column slot 0 is A1 (column C) and slot 1 is A2 (column D).
        area.getRowHeaders().add(productsAndFloat());
        area.getColHeaders().add(header("Account", "AccountView", "A1", "A2"));
        area.getFloatInfos().add(productFloat(true));
        // Called once the headers and the float are in place.
        area.refresh();
        sm.addAreaRange(area);
        sm.addAreaRange(relationArea());
        sm.addAreaRange(columnFloatArea());
        model.setSheetManager(sm);
        EmrTemplateInfo info = new EmrTemplateInfo();
        info.setNumber("T1");
        info.setName("Report one");
        info.setModelId(data.id("model"));
        info.setVersionNumber(BigDecimal.ONE);
        model.setTemplateBaseInfo(info);
        // The empty spread has the same 10 by 6 sizes as the Sheet above.
        info.setSpreadJson(DataAndJsonTranslator.getEmptySpreadJson(10, 6, 0, 0));
        // Serialized only after all three areas are added, so the stored data holds every one of
        // them.
        info.setData(TemplateModelJSONUtil.toJsonSheetManager(sm));
        TemplateServiceImpl service = TemplateServiceImpl.getInstance(null);
        // The member references are built from the finished model and sheet manager and saved with
        // the template; the id is read from info only after this save.
        service.saveTemplate(info, service.buildMemberQuote(model, sm));
        return info.getId();
    }

    /** Area G3:H3: row Account A1, columns the Product root and a float column (members under it). */
    private DataAreaSetting columnFloatArea() {
        DataAreaSetting area = new DataAreaSetting();
        // G3:H3 is sheet row 2, columns 6 and 7. The Product root heads G and the float heads H,
        // whose header cell (1, 7) the column-float test clicks.
        area.setAreaRange("G3:H3");
        area.setRowdims(Collections.singletonList("Account"));
        area.setColdims(Collections.singletonList("Product"));
        area.getRowHeaders().add(header("Account", "AccountView", "A1"));
        area.getColHeaders().add(productsAndFloat());
        area.getFloatInfos().add(productFloat(false));
        area.refresh();
        return area;
    }

    /** The Product root, then a float slot. */
    private static HeaderInfo productsAndFloat() {
        HeaderInfo products = header("Product", "ProductView", "Product");
        // Slot 1 lines up with the offset 1 that productFloat sets. The true flag marks the slot
        // as floating, where header() passes false for fixed members.
        products.getHeaderObjects().set(1, new HeaderObject(true, null, null));
        return products;
    }

    /** A float of members under the Product root on the second row (or column) of an area. */
    private DataAreaSetting.FloatInfo productFloat(boolean row) {
        DataAreaSetting.FloatInfo floatInfo = new DataAreaSetting.FloatInfo();
        if (row) {
            // Start and end offsets are both 1, so the float begins as exactly one row, the second
            // of the area.
            floatInfo.setRow_offset(1);
            floatInfo.setRowEnd_offset(1);
        } else {
            floatInfo.setCol_offset(1);
            floatInfo.setColEnd_offset(1);
        }
        DefaultRowColDimensionEntry entry = new DefaultRowColDimensionEntry();
        entry.setDimension(dim("Product"));
        entry.setFloat(true);
        entry.setViewNumber("ProductView");
        // The float's members are taken from the Product root with the ALL_EXCLUDE range, in
        // ProductView.
        entry.addOneMember(new EmrDefaultDimMember(data.id("ProductRoot"), "name of Product", "Product", RangeEnum.ALL_EXCLUDE.getIndex(),
                null, "ProductView", null));
        floatInfo.getPartition().addOneRowColDimensionEntry(entry);
        floatInfo.setExpandType("0");
        return floatInfo;
    }

    /** Area C7:D7 of relation model R1 (a text field and a number field). */
    private DataAreaSetting relationArea() {
        // Unlike BM1, no cube is set for this relation model.
        long relation = ModelData.row("emr_bizmodel", "R1", "model", data.id("model"), "enable", true);
        // dseq 1 and 2 order the fields as name, then amount, matching the column headers below.
        ModelData.row("emr_relationmodelentity", "f_name", "bizmodel", relation, "datatype", "string", "dseq", 1);
        ModelData.row("emr_relationmodelentity", "f_amount", "bizmodel", relation, "datatype", "number", "dseq", 2);
        DataAreaSetting area = new DataAreaSetting();
        area.setAreaRange("C7:D7");
        RelationAreaInfo info = new RelationAreaInfo("R1");
        info.setCols(Arrays.asList("f_name", "f_amount"));
        area.setRelationAreaInfo(info);
        // f_name heads column C and f_amount heads column D; the relation test writes text and
        // numbers in that order.
        area.getColHeaders().add(new HeaderInfo(1L, "f_name", "Name", IHeaderInfo.RELFIELD, null));
        area.getColHeaders().add(new HeaderInfo(2L, "f_amount", "Amount", IHeaderInfo.RELFIELD, null));
        return area;
    }

    private static DefaultDimension dim(String number) {
        // The number doubles as the name and the id stays null; the member model matches the
        // entity named in ENTITY_FIELD.
        DefaultDimension dim = new DefaultDimension(null, number, number, 1);
        dim.setMemberModel("epbs_member");
        return dim;
    }

    private EmrDefaultDimMember member(String number, String view) {
        // ONLY selects just this one member, unlike the ALL_EXCLUDE range of the float.
        return new EmrDefaultDimMember(data.id(number), "name of " + number, number, RangeEnum.ONLY.getIndex(), null, view, null);
    }

    private static HeaderInfo header(String dim, String view, String... members) {
        HeaderInfo header = new HeaderInfo(IHeaderInfo.DIMENSION, dim);
        // Members fill the slots from 0, so header(..., "A1", "A2") puts A1 in slot 0 and A2 in
        // slot 1; any later slot keeps what HeaderInfo already holds.
        for (int i = 0; i < members.length; i++) {
            header.getHeaderObjects().set(i, new HeaderObject(false, members[i], "name of " + members[i], null, null, view, null));
        }
        return header;
    }

    private FormView openReport(long templateId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("emr_reportprocess");
        // The template and model ids reach the form as custom parameters of the show parameter.
        parameter.setCustomParam("KEY_TEMPLATE_ID", templateId);
        parameter.setCustomParam("KEY_MODEL_ID", data.id("model"));
        return FormHost.open(parameter);
    }

    /** The user types these values (row, column, value, ...) into the report's sheet. */
    private static void type(FormView report, Object... cells) {
        List<LinkedHashMap<String, Object>> values = new ArrayList<>();
        // Cells come in triples. A count that is not a multiple of three throws
        // ArrayIndexOutOfBoundsException on the partial triple. For example, (2, 2, 12.5, 2, 3, 7)
        // posts C3 = 12.5 and D3 = 7 in one updateCellValue event.
        for (int i = 0; i < cells.length; i += 3) {
            LinkedHashMap<String, Object> v = new LinkedHashMap<>();
            v.put("r", cells[i]);
            v.put("c", cells[i + 1]);
            v.put("v", cells[i + 2]);
            values.add(v);
        }
        SpreadPostDataInfo post = new SpreadPostDataInfo();
        post.setValues(values);
        ((Spread) report.getControl("report")).fireClientEvent("updateCellValue", post);
    }

    /** The user saves: the client syncs its edits and calls the save back. */
    private static void save(FormView report) {
        // The click alone does not finish the save; the invokeSaveEvent call back that follows
        // stands for the client's reply.
        report.getControl("toolbarap").itemClick("btn_save", "");
        callBack(report, "invokeSaveEvent");
    }

    /** The client calls a plug-in method (a call back, a context menu item, a shortcut). */
    private static void callBack(FormView report, String method) {
        // The method name goes under invokemethod; a plug-in method that is not a call back is
        // refused, as the status bar test checks.
        client(report, "invokePluginMethod", "invokemethod", method);
    }

    /** The value the client was last sent for a cell since the sheet was last sent. */
    @SuppressWarnings("unchecked")
    private static Object shown(FormView report, int row, int col) {
        // Calls are scanned in the order they were made. Each setSpreadJson forgets earlier values
        // because the whole sheet was resent, and the last updataValue entry for the cell wins. A
        // null result means no value was sent for the cell since the sheet was last resent.
        Object value = null;
        for (Object[] call : report.getClientProxy().getCalls()) {
            if ("setSpreadJson".equals(call[1])) {
                value = null;
            }
            if ("updataValue".equals(call[1])) {
                for (Map<String, Object> cell : (List<Map<String, Object>>) call[2]) {
                    if (cell.get("r").equals(row) && cell.get("c").equals(col)) {
                        value = cell.get("v");
                    }
                }
            }
        }
        return value;
    }

    @Test
    void valuesTypedAndSavedShowWhenTheReportIsOpenedAgain() {
        long template = storeTemplate();
        FormView report = openReport(template);
        // C3 = 12.5 and D3 = 7 fill the Product root row; B4 names float member P2, and D4 = 5 is
        // its value.
        type(report, 2, 2, new BigDecimal("12.5"), 2, 3, new BigDecimal("7"), 3, 1, "P2", 3, 3, new BigDecimal("5"));
        save(report);
        assertEquals("保存成功。", report.lastMessage("success"));
        FormView again = openReport(template);
        assertEquals(new BigDecimal("12.5"), shown(again, 2, 2));
        assertEquals(new BigDecimal("7"), shown(again, 2, 3));
        assertEquals("P2", shown(again, 3, 1));
        assertEquals(new BigDecimal("5"), shown(again, 3, 3));
        // a float member whose values are all zero has no row when the report is opened again
        type(again, 3, 3, BigDecimal.ZERO);
        save(again);
        assertEquals(null, shown(openReport(template), 3, 1));
    }

    @Test
    void anotherPageMemberShowsItsOwnValues() {
        FormView report = openReport(storeTemplate());
        type(report, 2, 2, new BigDecimal("12.5"));
        save(report);
        // Setting the page field switches the page member to E2; C3 has no value there yet, since
        // 12.5 was saved under E1.
        report.getModel().setValue(ENTITY_FIELD, data.id("E2"));
        assertEquals(null, shown(report, 2, 2));
        type(report, 2, 2, new BigDecimal("30"));
        save(report);
        report.getModel().setValue(ENTITY_FIELD, data.id("E1"));
        assertEquals(new BigDecimal("12.5"), shown(report, 2, 2));
        report.getModel().setValue(ENTITY_FIELD, data.id("E2"));
        assertEquals(new BigDecimal("30"), shown(report, 2, 2));
    }

    @Test
    void aPageMemberPickedInTheFieldsPickerShowsItsValues() {
        long template = storeTemplate();
        FormView stored = openReport(template);
        stored.getModel().setValue(ENTITY_FIELD, data.id("E2"));
        type(stored, 2, 2, new BigDecimal("30"));
        save(stored);
        FormView report = openReport(template);
        // Clicking the field opens a member picker; choosing E2 and confirming must both set the
        // field and reload the sheet with E2's values.
        report.getControl(ENTITY_FIELD).click();
        FormView picker = report.lastShownForm();
        ModelData.choose(picker, data.id("E2"));
        picker.getControl("btn_sure").click();
        assertEquals(data.id("E2"), ((DynamicObject) report.getModel().getValue(ENTITY_FIELD)).getPkValue());
        assertEquals(new BigDecimal("30"), shown(report, 2, 2));
    }

    @Test
    void theStatusBarAndCellInfoShowTheMembersOfTheSelectedCell() {
        FormView report = openReport(storeTemplate());
        // Row 2, column 3 is D3, in the Product root row and the A2 column.
        SpreadPostDataInfo selection = new SpreadPostDataInfo();
        selection.setSelRows(Collections.singletonList(2));
        selection.setSelCols(Collections.singletonList(3));
        ((Spread) report.getControl("report")).fireClientEvent("selectedSpread", selection);
        // The status bar update must be the last client call made for the selection.
        Object[] statusBar = report.getClientProxy().getCalls().get(report.getClientProxy().getCalls().size() - 1);
        assertEquals("setDisplayContent", statusBar[1]);
        assertEquals("Product:name of Product;Account:name of A2", ((StatusBarModel) statusBar[2]).getCellNameStr());
        callBack(report, "showCellInfo");
        // Unlike the status bar, the cell info also lists the page member E1 and shows each
        // member's number in brackets.
        assertEquals("Entity:name of E1(E1)\nProduct:name of Product(Product)\nAccount:name of A2(A2)",
                ((CodeEdit) report.lastShownForm().getControl("showmessage")).getText());
        // A public plug-in method that is no call-back is refused.
        assertThrows(KDBizException.class, () -> callBack(report, "registSpreadShortcutKey"));
    }

    @Test
    void aTextInADataCellIsRefusedAndAFloatValueWithoutMemberIsNotSaved() {
        FormView report = openReport(storeTemplate());
        // C3 lies in the multidimensional area, so the text is refused with a tip and never
        // reaches the client.
        type(report, 2, 2, "abc");
        assertEquals("多维数据区域，不支持填入非数值内容。", report.lastMessage("tip"));
        assertEquals(null, shown(report, 2, 2));
        // D4 is in the float row, but B4 names no member; the save reports this, naming the area
        // and sheet row 4 (zero-based 3).
        type(report, 3, 3, new BigDecimal("5"));
        save(report);
        assertEquals("数据区域【C3:D4】中[4]请输入浮动成员，否则该数据不会存储。", report.lastMessage("error"));
    }

    @Test
    void rowsTypedIntoARelationAreaAreSavedAndReadBack() {
        long template = storeTemplate();
        FormView report = openReport(template);
        // Row 6 is sheet row 7, the one row of C7:D7.
        type(report, 6, 2, "first", 6, 3, new BigDecimal("10.50"));
        save(report);
        FormView again = openReport(template);
        assertEquals("first", shown(again, 6, 2));
        // BigDecimal.equals compares scale as well, so the amount typed as 10.50 must come back as
        // 10.5.
        assertEquals(new BigDecimal("10.5"), shown(again, 6, 3));
        // Row 7 lies below C7:D7, yet typing there still adds a second relation row, which is
        // stored with no amount.
        type(again, 6, 3, new BigDecimal("20"), 7, 2, "second");
        save(again);
        assertEquals(Arrays.asList("first 20", "second null"), storedRelationRows());
        // Clearing both cells of the first row deletes that row from storage.
        type(again, 6, 2, null, 6, 3, null);
        save(again);
        assertEquals(Collections.singletonList("second null"), storedRelationRows());
    }

    @Test
    void aFailingRuleOfTheTemplateIsReportedAfterTheSave() {
        long template = storeTemplate();
        DynamicObject rule = BusinessDataServiceHelper.newDynamicObject("emr_rule_entity");
        rule.set("number", "R1");
        rule.set("model", data.id("model"));
        rule.set("status", "1");
        rule.getDynamicObjectCollection("entryentity").addNew().set("content", "{\"id\":\"7\",\"logicName\":\"L1\","
                + "\"isEnable\":true,\"expressions\":[{\"value\":\" * \"}]}");
        SaveServiceHelper.save(new DynamicObject[]{rule});
        // The rule applies to this report only through this assignment row linking it to the
        // template.
        ModelData.row("emr_rule_assigntemplate", null, "rule", rule.getPkValue(), "template", template);
        FormView report = openReport(template);
        type(report, 2, 2, new BigDecimal("1"));
        save(report);
        // Only the prefix holding the rule's logic name is checked; the full text is passed as the
        // assertion message.
        assertTrue(report.lastMessage("error").startsWith("[L1: "), report.lastMessage("error"));
    }

    @Test
    void morePageFieldsAreShownAndHiddenAgain() {
        FormView report = openReport(storeTemplate());
        // Both toggle buttons, the Entity page field and the refresh button sit in one field set
        // panel, in this order.
        assertEquals(Arrays.asList("show_more", "show_less", ENTITY_FIELD, "refresh_currentpage"),
                report.getControlMetadata("fieldsetpanelap").get("items"));
        assertEquals("more hidden", panel(report));
        report.getControl("show_more").click();
        assertEquals("more shown", panel(report));
        report.getControl("show_less").click();
        assertEquals("more hidden", panel(report));
    }

    @Test
    void floatMembersPickedForAColumnFloatCellFillNewColumns() {
        FormView report = openReport(storeTemplate());
        LinkedHashMap<String, Object> cell = new LinkedHashMap<>();
        cell.put("r", 1);
        cell.put("c", 7);
        // (1, 7) is H2, the header cell of the float column in G3:H3.
        client(report, "f7Click", "cell", cell);
        FormView picker = report.lastShownForm();
        assertEquals("emr_memberf7", picker.getFormShowParameter().getFormId());
        ModelData.choose(picker, data.id("P1"), data.id("P2"));
        picker.getControl("btn_sure").click();
        // Of all the calls whose name starts with insert, the last one must be insertCol, since
        // this float runs across columns.
        assertEquals("insertCol", report.getClientProxy().getCalls().stream().filter(c -> c[1].toString().startsWith("insert"))
                .reduce((a, b) -> b).get()[1]);
        // P1 fills float column H (index 7), and P2 fills a newly inserted column I (index 8).
        assertEquals("name of P1", shown(report, 1, 7));
        assertEquals("name of P2", shown(report, 1, 8));
    }

    @Test
    void rowsAreInsertedAndDeletedInTheFloatAreaOnly() {
        long template = storeTemplate();
        FormView report = openReport(template);
        // Index 3 is sheet row 4, the float row, so a second float row is added; P1 and P2 are
        // then typed into rows 4 and 5.
        ask(report, "insertRow", 3);
        type(report, 3, 1, "P1", 3, 2, new BigDecimal("1"), 4, 1, "P2", 4, 2, new BigDecimal("2"));
        assertTrue(report.getMessages().isEmpty());
        // Column 2 is C, inside the fixed part of the area, so this insert is refused with a tip.
        ask(report, "insertCol", 2);
        assertEquals("固定区域内不允许插入和删除行列。", report.lastMessage("tip"));
        // Deleting row 3 removes P1 and its value, and the P2 row moves up to sheet row 4.
        ask(report, "deleteRow", 3);
        save(report);
        // Two messages in all, the refusal tip counting as one.
        assertEquals(2, report.getMessages().size());
        FormView again = openReport(template);
        assertEquals("P2", shown(again, 3, 1));
        assertEquals(new BigDecimal("2"), shown(again, 3, 2));
        assertEquals(null, shown(again, 4, 1));
    }

    /** The user inserts or deletes a row or column of the sheet at this index. */
    private static void ask(FormView report, String method, int index) {
        // The index is sent in a mutable list under data, with the method name under method.
        client(report, "askExecute", "method", method, "data", new ArrayList<>(Collections.singletonList(index)));
    }

    /** Whether the panel of more page fields is shown, and with it only the button that hides it. */
    private static String panel(FormView report) {
        // The panel's visibility must equal that of show_less and be the opposite of show_more, so
        // exactly one toggle button is visible at a time.
        boolean shown = report.isVisible("morefieldsetpanel");
        assertEquals(shown, report.isVisible("show_less"));
        assertEquals(!shown, report.isVisible("show_more"));
        return shown ? "more shown" : "more hidden";
    }

    @Test
    void refreshKeepsTheFloatRowsShownAndAddsThoseSavedSince() {
        long template = storeTemplate();
        FormView report = openReport(template);
        // A second view of the same template saves values that the first view does not show yet.
        FormView other = openReport(template);
        type(report, 3, 1, "P2", 3, 2, new BigDecimal("5"));
        save(report);
        type(other, 2, 2, new BigDecimal("3"), 3, 1, "P1", 3, 2, new BigDecimal("1"));
        save(other);
        // After the refresh, the first view keeps its own float row P2 at sheet row 4, now shown
        // by name. It adds P1, saved from the other view, in the row below, and C3 picks up 3.
        report.getControl("toolbarap").itemClick("btn_refresh", "");
        assertEquals(new BigDecimal("3"), shown(report, 2, 2));
        assertEquals("name of P2", shown(report, 3, 1));
        assertEquals(new BigDecimal("5"), shown(report, 3, 2));
        assertEquals("P1", shown(report, 4, 1));
        assertEquals(new BigDecimal("1"), shown(report, 4, 2));
    }

    private static List<String> storedRelationRows() {
        List<String> rows = new ArrayList<>();
        // No filter is given, so every stored relation row is read, in the order the query
        // returns.
        for (DynamicObject row : QueryServiceHelper.query(IRdQueryService.DATA_ENTITY, "f_name,f_amount", null)) {
            Object amount = row.get("f_amount");
            // toPlainString keeps amounts such as 20 free of exponent notation, and a missing
            // amount prints as null, giving strings such as "second null".
            rows.add(row.getString("f_name") + " " + (amount == null ? null : ((BigDecimal) amount).toPlainString()));
        }
        return rows;
    }

    @Test
    void membersLookedUpWhileTypingInAFloatCellAreOfferedAndTheChosenOneFillsIt() {
        FormView report = openReport(storeTemplate());
        LinkedHashMap<String, Object> lookup = new LinkedHashMap<>();
        // These are the lookup parameters for B4, the float row's member cell, with the typed text
        // P.
        lookup.put("value", "P");
        lookup.put("left", "");
        lookup.put("right", "%");
        lookup.put("countStart", 1);
        lookup.put("countEnd", 20);
        client(report, "getLookupData", "r", 3, "c", 1, "lookupInfo", lookup);
        Object[] offered = report.getClientProxy().getCalls().get(report.getClientProxy().getCalls().size() - 1);
        assertEquals("setLookupData", offered[1]);
        // Each offered entry is the member's id, number and name; P1, P2 and ProductNone are
        // offered in this order.
        assertEquals("[[" + data.id("P1") + ", P1, name of P1], [" + data.id("P2") + ", P2, name of P2], ["
                + data.id("ProductNone") + ", ProductNone, name of ProductNone]]", ((Map<?, ?>) offered[2]).get("data").toString());
        // Choosing P2 by id writes its name, not its number, into B4.
        client(report, "setItemByIdFromClient", "r", 3, "c", 1, "id", data.id("P2"));
        assertEquals("name of P2", shown(report, 3, 1));
    }

    /** The client raises a spread event with these parameters (name, value, ...). */
    private static void client(FormView report, String event, Object... nameValues) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        // Parameters come as name and value pairs. Names must be strings, or the cast throws
        // ClassCastException, and an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < nameValues.length; i += 2) {
            params.put((String) nameValues[i], nameValues[i + 1]);
        }
        SpreadPostDataInfo post = new SpreadPostDataInfo();
        post.setInvokeParams(params);
        ((Spread) report.getControl("report")).fireClientEvent(event, post);
    }
}
