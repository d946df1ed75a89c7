/*
 * Opens the catalog edit form in add-new status under a parent catalog and checks its save. A
 * saved catalog gets the sequence after its siblings' highest, returns its id and closes the form.
 * A number already used in the model, or one that breaks the number rule, is refused with a tip.
 */
package kd.epm.emr.formplugin.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.host.FormHost;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.MemoryStore;
import kd.epm.emr.formplugin.ModelData;

class TemplateCatalogEditPluginTest {
    private static FormView openNew(long model, long parent) {
        BaseShowParameter p = new BaseShowParameter();
        p.setFormId("emr_templatecatalog");
        p.setStatus(OperationStatus.ADDNEW);
        p.setCustomParam("KEY_MODEL_ID", model);
        p.setCustomParam("parent", parent);
        return FormHost.open(p);
    }

    @Test
    void newCatalogTakesTheNextSequenceUnderItsParentAndReturnsItsId() {
        ModelData data = new ModelData();
        long model = data.ids.get("model");
        // The root is at 0 and one child C1 is at 4, so the expected 5 is C1's sequence plus one;
        // a count of siblings plus one would give 2.
        long root = ModelData.row("emr_templatecatalog", "root", "model", model, "sequence", 0);
        ModelData.row("emr_templatecatalog", "C1", "model", model, "parent", root, "sequence", 4);
        FormView view = openNew(model, root);
        view.getModel().setValue("number", "C2");
        view.getModel().setValue("name", "second");
        view.invokeOperation("save");
        // The return data is a list whose first element is the saved catalog's id, which is then
        // looked up in the in-memory store.
        Object id = ((List<?>) view.getReturnData()).get(0);
        assertEquals(5, MemoryStore.get().find("emr_templatecatalog", id).getInt("sequence"));
        assertTrue(view.isClosed());
    }

    @Test
    void numberUsedInTheModelOrOutOfRuleIsRefused() {
        ModelData data = new ModelData();
        long model = data.ids.get("model");
        long root = ModelData.row("emr_templatecatalog", "root", "model", model, "sequence", 0);
        FormView view = openNew(model, root);
        // The root catalog already uses 'root', so this save fails as a duplicate; 'a b' then
        // fails the number rule on its space.
        view.getModel().setValue("number", "root");
        view.invokeOperation("save");
        assertEquals("编码已存在。", view.lastMessage("tip"));
        view.getModel().setValue("number", "a b");
        view.invokeOperation("save");
        assertTrue(view.lastMessage("tip").startsWith("编码只能"));
        assertFalse(view.isClosed());
    }
}
