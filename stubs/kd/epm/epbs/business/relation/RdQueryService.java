// Replacement for the base module's relation data query service: the rows of one relation model from the store.
package kd.epm.epbs.business.relation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.epbs.business.relation.model.RdQueryComInfo;
import kd.epm.epbs.business.relation.model.RdResultSet;
import kd.epm.epbs.business.relation.model.RdRow;

public class RdQueryService implements IRdQueryService {

    /**
     * The rows of the model that pass every field filter, in the order they were stored, from
     * {@code startIndex}, at most {@code pageSize}. For a report, a value added on the sheet of the
     * query's template area ({@code templateNum@sheet@range@number}) passes its field's filter too.
     */
    public RdResultSet queryData(RdQueryComInfo info, int startIndex, int pageSize) {
        QFilter filter = new QFilter("model", "=", info.getModelId()).and("bizmodel", "=", info.getBizModelId());
        for (Map.Entry<String, Object[]> e : info.getFilters().entrySet()) {
            QFilter field = new QFilter(e.getKey(), "in", Arrays.asList(e.getValue()));
            if (info.isReport() && info.getTemplateaAreaInfo() != null) {
                field.or(e.getKey(), "like", info.getTemplateaAreaInfo() + "%");
            }
            filter.and(field);
        }
        DynamicObject[] stored = BusinessDataServiceHelper.load(DATA_ENTITY, "*", new QFilter[]{filter});
        List<RdRow> rows = new ArrayList<>();
        for (int i = Math.max(startIndex, 0); i < stored.length && rows.size() < pageSize; i++) {
            rows.add(RdRow.fromStored(stored[i], info.getSelects()));
        }
        return new RdResultSet(rows.toArray(new RdRow[0]));
    }
}
