// Replacement for the base module's default choice of model and domain for a user.
package kd.epm.epbs.business.userSelect;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public final class UserQuerySelectHelper {
    /** The entity that holds the business domains of a model. */
    public static final String DOMAIN_ENTITY = "epbs_businessdomain";

    private UserQuerySelectHelper() {
    }

    /** The first model the model picker would list, or 0. */
    public static long getRandomModelId(ListShowParameter modelF7Param) {
        return firstId(modelF7Param.getBillFormId(), modelF7Param.getListFilterParameter().getQFilters().toArray(new QFilter[0]));
    }

    /** The first business domain of the model, or 0. */
    public static long getRandomDomainId(long modelId) {
        return firstId(DOMAIN_ENTITY, new QFilter("model", "=", modelId).toArray());
    }

    private static long firstId(String entity, QFilter[] filters) {
        DynamicObject row = QueryServiceHelper.queryOne(entity, "id", filters);
        return row == null ? 0L : row.getLong("id");
    }
}
