// Replacement for the base module's business model bean (emr_bizmodel): its dimensions, views and relation fields.
package kd.epm.epbs.common.model.bean;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.epm.epbs.common.enums.model.BizModelTypeEnum;
import kd.epm.epbs.common.util.TypeConversionUtils;

public class BizModelBean extends BaseBean {
    private static final long serialVersionUID = 1L;
    private final boolean enable;
    private final Long bizModelDomainId;
    private final BizModelTypeEnum bizModelType;
    private final String cube;
    private final Map<Long, BizModelDimBean> dimMap = new LinkedHashMap<>();
    private final Map<Long, RelationFieldBean> relationFieldMap = new LinkedHashMap<>();

    /** From a stored row (type, businessdomainid): entry `dimentry` (dimension, viewids "1,2") and entry `fieldentry` (the relation fields). */
    public BizModelBean(DynamicObject row) {
        super(row);
        this.enable = row.getBoolean("enable");
        this.bizModelDomainId = row.getLong("businessdomainid");
        this.bizModelType = BizModelTypeEnum.getTypeByValue(row.getString("type"));
        this.cube = row.getString("cube");
        for (DynamicObject dim : row.getDynamicObjectCollection("dimentry")) {
            dimMap.put(dim.getLong("dimension_id"), new BizModelDimBean(TypeConversionUtils.toLongList(dim.getString("viewids"))));
        }
        for (DynamicObject field : row.getDynamicObjectCollection("fieldentry")) {
            RelationFieldBean bean = new RelationFieldBean(field);
            relationFieldMap.put(bean.getId(), bean);
        }
    }

    public boolean isEnable() {
        return enable;
    }

    public Long getBizModelDomainId() {
        return bizModelDomainId;
    }

    public BizModelTypeEnum getBizModelType() {
        return bizModelType;
    }

    public String getCube() {
        return cube;
    }

    public Set<Long> getDimensions() {
        return dimMap.keySet();
    }

    public Map<Long, BizModelDimBean> getDimMap() {
        return dimMap;
    }

    public Map<Long, RelationFieldBean> getRelationFieldMap() {
        return relationFieldMap;
    }
}
