/*
 * Tests the template list's catalog tree: adding catalogs, moving one up, the catalog picker in a
 * template's base info, and the delete rules. It also covers a list opened without a model id,
 * which follows its model field. Add and delete act on the node last clicked in the tree, so each
 * test focuses the node it means before those buttons.
 */
package kd.epm.emr.formplugin.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.TreeView;
import kd.bos.host.FormHost;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.emr.formplugin.ModelData;
import kd.epm.epbs.common.tree.AbstractTreeBuilder;

class TemplateListCatalogTest {
    /**
     * The catalog is saved from the dialog the add button opens, and its pk is returned as text,
     * the form the tree node ids take.
     */
    private static String addCatalog(FormView list, String number) {
        list.getControl("btn_addnew").click();
        FormView catalog = list.lastShownForm();
        catalog.getModel().setValue("number", number);
        catalog.getModel().setValue("name", number);
        catalog.invokeOperation("save");
        return catalog.getModel().getDataEntity().getPkValue().toString();
    }

    private static List<String> children(FormView list) {
        // Reads the tree's cached root, so the result is the texts of the top-level catalogs in
        // display order.
        TreeNode root = AbstractTreeBuilder.getRootWithCache(list.getControl("templatecatalogtree"));
        return root.getChildren().stream().map(TreeNode::getText).collect(Collectors.toList());
    }

    private static void focus(FormView list, String id) {
        ((TreeView) list.getControl("templatecatalogtree")).treeNodeClick(null, id);
    }

    @Test
    void catalogsAreAddedMovedAndDeletedUnlessTheyHoldATemplate() {
        TemplateFixture data = new TemplateFixture();
        FormView list = data.openList();
        String root = AbstractTreeBuilder.getRootWithCache(list.getControl("templatecatalogtree")).getId();
        String c1 = addCatalog(list, "C1");
        assertEquals("新增模板分类成功。", list.lastMessage("success"));
        // The root is focused again so that C2 is added beside C1 under the root.
        focus(list, root);
        String c2 = addCatalog(list, "C2");
        assertEquals(List.of("C1", "C2"), children(list));

        // The move acts on C2, the catalog just added, putting it above C1; a second move from the
        // top is refused with a tip.
        list.getControl("btn_up").click();
        assertEquals(List.of("C2", "C1"), children(list));
        list.getControl("btn_up").click();
        assertEquals("该模板分类已是当前父节点的最顶层，不能上移。", list.lastMessage("tip"));
        // the catalog picker of a template's base info: the model's catalogs in their order, no root shown
        list.getControl("toolbarap").itemClick("btn_addtemplate", "");
        FormView baseInfo = list.lastShownForm();
        baseInfo.getControl("templatecatalog").click();
        TreeView picker = baseInfo.lastShownForm().getControl("treeview");
        assertFalse(picker.isRootVisible());
        // The picker lists the model's catalogs in the tree's order, under a hidden root.
        assertEquals(List.of("C2", "C1"), picker.getNodes().get(0).getChildren().stream().map(TreeNode::getText).collect(Collectors.toList()));
        baseInfo.close();

        focus(list, c1);
        // With C1 focused, T1 is created and saved in C1, so deleting C1 is then refused.
        TemplateDesignFlowTest.save(TemplateDesignFlowTest.newTemplate(list, "T1"));
        list.getControl("btn_delete").click();
        assertEquals("该分类下存在模板不允许删除分类，请移动模板后再操作。", list.lastMessage("tip"));

        focus(list, c2);
        list.getControl("btn_delete").click();
        // Deleting C2 needs a Yes; afterwards the store holds two catalogs, the root and C1.
        list.answerConfirm(MessageBoxResult.Yes);
        assertEquals(List.of("C1"), children(list));
        assertEquals(2, MemoryStore.get().rows("emr_templatecatalog").size());
    }

    @Test
    void aListOpenedWithoutAModelFollowsItsModelField() {
        new TemplateFixture();
        long other = ModelData.row("epbs_model", "M2", "srcappnum", "emr");
        FormShowParameter p = new FormShowParameter();
        p.setFormId("emr_templatelist");
        // No model id is passed, yet T1 saved from this list appears in it, so the list starts on
        // a model of its own.
        ListView list = (ListView) FormHost.open(p);
        saveAndClose(TemplateDesignFlowTest.newTemplate(list, "T1"));
        assertEquals(1, list.getRows().size());

        // Changing the model field moves the tree to a root catalog of M2 and leaves the list
        // empty until T2 is saved there.
        list.getModel().setValue("model", other);
        String root = AbstractTreeBuilder.getRootWithCache(list.getControl("templatecatalogtree")).getId();
        assertEquals(other, BusinessDataServiceHelper.loadSingle(Long.valueOf(root), "emr_templatecatalog").get("model_id"));
        assertEquals(0, list.getRows().size());
        saveAndClose(TemplateDesignFlowTest.newTemplate(list, "T2"));
        assertEquals(List.of("T2"), list.getRows().stream().map(r -> r.getString("number")).collect(Collectors.toList()));
    }

    private static void saveAndClose(FormView designer) {
        TemplateDesignFlowTest.save(designer);
        designer.close();
    }
}
