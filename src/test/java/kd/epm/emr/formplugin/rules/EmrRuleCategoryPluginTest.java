/*
 * Tests a new emr_rule_category form. The parent and model custom parameters fill parent_id and
 * model_id, and the model, long number, sequence and parent fields are hidden. Saving gives the
 * category a sequence one above the highest sequence among its model's categories, or 1 when its
 * model has none.
 */
package kd.epm.emr.formplugin.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.host.FormHost;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class EmrRuleCategoryPluginTest {
    @BeforeEach
    void clearStore() {
        // Every test starts from an empty store, so sequences from an earlier test cannot raise
        // the maximum.
        MemoryStore.get().clear();
    }

    /**
     * A null model stores a plain row with only a number. Otherwise the row also gets the model
     * and the sequence, and its number is the entity name plus the sequence.
     */
    private static DynamicObject store(String entity, Object model, int sequence) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        row.set("number", entity + sequence);
        if (model != null) {
            row.set("model", model);
            row.set("sequence", sequence);
        }
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row;
    }

    private static FormView openNew(Object parentId, Object modelId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("emr_rule_category");
        parameter.setCustomParam("parent", parentId);
        parameter.setCustomParam("model", modelId);
        return FormHost.open(parameter);
    }

    @Test
    void newCategoryTakesOpenerParamsAndFollowsHighestSequenceOfItsModel() {
        DynamicObject model = store("epbs_model", null, 0);
        DynamicObject other = store("epbs_model", null, 0);
        // The categories in this model have sequences 3 and 7, and the other model's category has
        // 20. The expected sequence 8 is 7 plus 1, so the 20 is ignored.
        DynamicObject parent = store("emr_rule_category", model, 3);
        store("emr_rule_category", model, 7);
        store("emr_rule_category", other, 20);

        // The parent id is passed as a string, but parent_id must equal the stored primary key
        // value.
        FormView view = openNew(parent.getPkValue().toString(), model.getPkValue());
        assertEquals(parent.getPkValue(), view.getModel().getValue("parent_id"));
        assertEquals(model.getPkValue(), view.getModel().getValue("model_id"));
        for (String key : new String[]{"model", "longnumber", "sequence", "parent"}) {
            assertFalse(view.isVisible(key), key);
        }

        view.invokeOperation("save");
        // The row is reloaded from the store, so the check covers what was saved and not only the
        // form's data.
        DynamicObject saved = BusinessDataServiceHelper.loadSingle(view.getModel().getDataEntity().getPkValue(), "emr_rule_category");
        assertEquals(8, saved.getInt("sequence"));
        assertEquals(parent.getPkValue(), saved.getDynamicObject("parent").getPkValue());
    }

    @Test
    void firstCategoryOfAModelGetsOne() {
        DynamicObject model = store("epbs_model", null, 0);
        store("emr_rule_category", store("epbs_model", null, 0), 5);

        // Parent "0" and a model with no categories give sequence 1, even though another model has
        // a category with sequence 5.
        FormView view = openNew("0", model.getPkValue());
        view.invokeOperation("save");
        assertEquals(1, view.getModel().getDataEntity().getInt("sequence"));
    }
}
