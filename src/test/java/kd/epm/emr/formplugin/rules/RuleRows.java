package kd.epm.emr.formplugin.rules;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.host.FormHost;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Stores rows for the rule tests the way the forms' own saves do, and opens forms as the host does. */
final class RuleRows {
    private RuleRows() {
    }

    /** Stores a row of the entity with the given property/value pairs. */
    static DynamicObject store(String entity, Object... pairs) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        // Pairs alternate property name (a String) and value. An odd count fails on the last name.
        for (int i = 0; i < pairs.length; i += 2) {
            row.set((String) pairs[i], pairs[i + 1]);
        }
        // Saved at once, so the returned row already has the primary key other rows refer to.
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row;
    }

    /** Opens a new form of this id with the given custom param name/value pairs. */
    static FormView open(String formId, Object... params) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        for (int i = 0; i < params.length; i += 2) {
            // Params alternate name and value, as in store.
            parameter.setCustomParam((String) params[i], params[i + 1]);
        }
        return FormHost.open(parameter);
    }
}
