/*
 * Tests the data-permission form. A serialized tab bean describes its columns, and stored
 * permission records for role r1 are loaded into entry rows whose names are looked up from
 * templates, members, views and property values. The member and template pickers then add rows to
 * the grid. A record under a dimension that does not exist makes the form show a tip naming that
 * dimension.
 */
package kd.epm.emr.formplugin.dataperm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.host.FormHost;
import kd.bos.mvc.form.FormView;
import kd.epm.emr.formplugin.ModelData;
import kd.epm.epbs.business.permission.bean.TabManagerBean;
import kd.epm.epbs.business.permission.data.AuthSetDetailBean;
import kd.epm.epbs.common.enums.AuthTypeEnum;
import kd.epm.epbs.common.util.ObjectSerialUtil;
import kd.epm.epbs.formplugin.AbstractBaseFormPlugin;
import kd.epm.epbs.formplugin.permission.data.DataRoleRightAuthPlugin;

class EmrDataPermF7PluginTest {

    /**
     * The tab's first detail is the template column, followed by one epbs_member detail per
     * dimension name. Column 0 is therefore templates, and column k+1 is dims[k], so with Entity
     * and Product, column 1 is Entity and column 2 is Product.
     */
    private static FormView open(ModelData data, String... dims) {
        TabManagerBean tab = new TabManagerBean(AuthTypeEnum.BIZ.getType(), 0L);
        tab.getAuthSetRowBean().getDetails().add(new AuthSetDetailBean("emr_templateentity", "tplentity", "template"));
        for (String dim : dims) {
            tab.getAuthSetRowBean().getDetails().add(new AuthSetDetailBean("epbs_member", dim, dim));
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("emr_dataperm");
        parameter.setCustomParam(AbstractBaseFormPlugin.KEY_MODEL_ID, data.id("model"));
        // The tab is passed as bytes serialized by ObjectSerialUtil, and the role "r1" matches the
        // role written by record.
        parameter.setCustomParam(DataRoleRightAuthPlugin.KEY_TAB, ObjectSerialUtil.toByteSerialized(tab));
        parameter.setCustomParam(DataRoleRightAuthPlugin.KEY_ROLE, "r1");
        return FormHost.open(parameter);
    }

    /**
     * Stores one permission record for role r1 at row 0 and the given column. It uses bizid 0,
     * scope 10, an empty number, and a member number of "N" followed by the member id.
     */
    private static void record(ModelData data, int col, Object memberId, String entity) {
        ModelData.row("epbs_datapermrecord", "", "model", data.id("model"), "role", "r1", "bizid", 0L, "rowindex", 0,
                "colindex", col, "memberid", String.valueOf(memberId), "membernumber", "N" + memberId, "entitynumber", entity, "scope", 10);
    }

    @Test
    void loadedRowsGetNamesAndPickersFillTheRows() {
        ModelData data = new ModelData();
        // A catalog C1 under root catalog C0 gives the template picker's tree a two-level path
        // down to the template.
        long root = ModelData.row("emr_templatecatalog", "C0", "model", data.id("model"));
        long catalog = ModelData.row("emr_templatecatalog", "C1", "model", data.id("model"), "parent", root);
        ModelData.row("emr_templateentity", "T", "model", data.id("model"), "group", 7L, "templatecatalog", catalog, "versionnumber", BigDecimal.ONE);
        // This is a second version of template T in the same group 7, with version number 2 and
        // its own name "latest T".
        long latest = ModelData.row("emr_templateentity", "T", "model", data.id("model"), "group", 7L, "templatecatalog", catalog,
                "versionnumber", new BigDecimal(2), "name", "latest T");
        // Property value V1 belongs to property Color, which is defined on Product, so a record in
        // Product's column can point at it.
        long value = ModelData.row("emr_propertydefinedvalue", "V1", "propertyid",
                ModelData.row("emr_propertydefined", "Color", "model", data.id("model"), "dimension", data.id("Product")));
        // The template record's member id is 7, the group and not a row id, and the form resolves
        // it to the name of the highest version, "latest T".
        record(data, 0, 7L, "emr_templateentity");
        record(data, 1, data.id("E1"), "epbs_member");
        record(data, 2, value, "epbs_member");

        FormView view = open(data, "Entity", "Product");
        // Row 0 reads: the latest template name, E1's name, the name of E1's view EntityView, and
        // V1's name.
        assertEquals(Arrays.asList("latest T", "name of E1", "name of EntityView", "name of V1"), Arrays.asList(view.getModel().getValue("number_dim0", 0),
                view.getModel().getValue("number_dim1", 0), view.getModel().getValue("viewname_dim1", 0), view.getModel().getValue("number_dim2", 0)));
        // The range cell of the Product column stays disabled on row 0, the row that holds a
        // property value.
        assertFalse(view.isEnabled("range_dim2", 0));

        ((EntryGrid) view.getControl("entryentity")).rowClick(0);
        // Row 0 is selected first, and the picker opens with one entry row, the E1 already in that
        // column.
        view.getControl("number_dim1").click();
        FormView picker = view.lastShownForm();
        assertEquals(1, picker.getModel().getEntryRowCount("entryentity"));
        ModelData.choose(picker, data.id("E2"));
        picker.getControl("btn_sure").click();
        // Choosing E2 keeps E1 in row 0 and adds E2 as a new row 1, whose entity is epbs_member.
        assertEquals(Arrays.asList("name of E1", "name of E2"), Arrays.asList(view.getModel().getValue("number_dim1", 0), view.getModel().getValue("number_dim1", 1)));
        assertEquals("epbs_member", view.getModel().getValue("entity_dim1", 1));

        ((EntryGrid) view.getControl("entryentity")).rowClick(1);
        view.getControl("number_dim0").click();
        FormView tplPicker = view.lastShownForm();
        TreeView tree = (TreeView) tplPicker.getControl("lefttree");
        // The tree lists C0, C1 and only the version-2 row of template T; the version-1 row is
        // absent.
        assertEquals(Arrays.asList(root + "", catalog + "", latest + ""), ModelData.treeIds(tree));
        tree.checkNode(latest + "", true);
        tplPicker.getControl("btn_sure").click();
        // Checking the latest version fills row 1 with its name and with the group id 7 as text,
        // not the template row's id.
        assertEquals(Arrays.asList("latest T", "7"), Arrays.asList(view.getModel().getValue("number_dim0", 1), view.getModel().getValue("memberid_dim0", 1)));
    }

    @Test
    void aRowOfAnUnknownDimensionGivesATip() {
        ModelData data = new ModelData();
        // Column 1 maps to the dimension "Unknown", which has no epbs_dimension row, so loading
        // this record makes the form show the tip.
        record(data, 1, data.id("E1"), "epbs_member");
        FormView view = open(data, "Unknown");
        assertEquals("维度【Unknown】不存在。", view.lastMessage("tip"));
    }
}
