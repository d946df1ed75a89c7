/*
 * Stores two models and three rule categories, two of them under the first model, then drives the
 * form as a user would: it passes the parent category and the model as custom parameters, fills in
 * number and name, runs save, and reads the stored row back to print its sequence.
 */
package kd.epm.emr.example;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.host.FormHost;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Does the host's part for the rule category form: stores categories, opens the form as a new
 * category of one model, saves it and prints the sequence the plug-in gave it.
 */
public class RuleCategoryExample {
    public static void main(String[] args) {
        DynamicObject model = store("epbs_model", "number", "M1");
        DynamicObject other = store("epbs_model", "number", "M2");
        // Sequences 3 and 7 belong to model M1 and sequence 12 to M2; root, the M1 category with
        // sequence 3, becomes the new category's parent.
        DynamicObject root = storeCategory(model, 3);
        storeCategory(model, 7);
        storeCategory(other, 12);

        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("emr_rule_category");
        parameter.setCustomParam("parent", root.getPkValue().toString());
        parameter.setCustomParam("model", model.getPkValue());
        FormView view = FormHost.open(parameter);
        view.getModel().setValue("number", "C3");
        view.getModel().setValue("name", "New category");
        view.invokeOperation("save");

        // The row is reloaded from the store by the form's primary key, so the printed sequence is
        // the saved value, not the one left in the view.
        DynamicObject saved = BusinessDataServiceHelper.loadSingle(view.getModel().getDataEntity().getPkValue(), "emr_rule_category");
        System.out.println("sequence: " + saved.getInt("sequence"));
    }

    private static DynamicObject storeCategory(DynamicObject model, int sequence) {
        DynamicObject category = store("emr_rule_category", "number", "C" + sequence);
        category.set("model", model);
        category.set("sequence", sequence);
        SaveServiceHelper.save(new DynamicObject[]{category});
        return category;
    }

    private static DynamicObject store(String entity, String field, Object value) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        row.set(field, value);
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row;
    }
}
