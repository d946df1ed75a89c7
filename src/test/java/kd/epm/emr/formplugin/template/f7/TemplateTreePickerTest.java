/*
 * Opens the template tree picker from a serialized tree context and checks that checked template
 * nodes become rows of the right-hand entry, that an unchecked node loses its row, and that OK
 * returns the rows left. The data is one root catalog, one child catalog and two templates under
 * it, all tied to one model; the context's filters on that model id limit what the tree loads.
 */
package kd.epm.emr.formplugin.template.f7;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.TreeView;
import kd.bos.host.FormHost;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.epm.emr.formplugin.ModelData;
import kd.epm.epbs.common.tree.TreePropEnum;
import kd.epm.epbs.common.util.ObjectSerialUtil;

class TemplateTreePickerTest {
    @Test
    void checkedNodesFillTheRightListWhichOkReturns() {
        ModelData data = new ModelData();
        long model = data.id("model");
        // The root has no parent and sequence 0 and C1 sits under it with 1, which the "sequence"
        // order below follows.
        long root = ModelData.row("emr_templatecatalog", "root", "model", model, "sequence", 0);
        long catalog = ModelData.row("emr_templatecatalog", "C1", "model", model, "parent", root, "sequence", 1);
        long t1 = ModelData.row("emr_templateentity", "T1", "model", model, "templatecatalog", catalog, "group", 1L);
        long t2 = ModelData.row("emr_templateentity", "T2", "model", model, "templatecatalog", catalog, "group", 2L);
        // Entity, filters, order and multi-select are all set before the context is serialized,
        // since the form only gets its bytes.
        TplTreeF7Context context = new TplTreeF7Context("emr_templatecatalog");
        context.setTplEntityNumber("emr_templateentity");
        context.setEntityQfilter(new QFilter("model", "=", model));
        context.setqFilters(new QFilter("model", "=", model).toArray());
        context.setOrderby("sequence");
        context.addTreeBooleanProp(true, TreePropEnum.TREEVIEW_Multi);
        FormShowParameter p = new FormShowParameter();
        p.setFormId("emr_template_f8_inh");
        p.setCustomParam("contextcache", ObjectSerialUtil.toByteSerialized(context));
        // The builder is passed by class name for the form to create.
        p.setCustomParam("treeBuilderClassName", TplTreeBuilder.class.getName());
        FormView picker = FormHost.open(p);

        TreeView tree = picker.getControl("lefttree");
        // Node ids are the templates' pks as text.
        tree.checkNode(t1 + "", true);
        tree.checkNode(t2 + "", true);
        assertEquals(2, picker.getModel().getEntryRowCount("entryentity"));
        // Unchecking T1 must also drop its row, so only T2 is returned.
        tree.checkNode(t1 + "", false);
        picker.getControl("btn_sure").click();
        DynamicObjectCollection chosen = (DynamicObjectCollection) picker.getReturnData();
        assertEquals(1, chosen.size());
        assertEquals("T2", chosen.get(0).getString("number"));
    }
}
