package kd.epm.emr.formplugin.rules;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Stores rows for the rule tests the way the forms' own saves do. */
final class RuleRows {
    private RuleRows() {
    }

    /** Stores a row of the entity with the given property/value pairs. */
    static DynamicObject store(String entity, Object... pairs) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < pairs.length; i += 2) {
            row.set((String) pairs[i], pairs[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row;
    }
}
