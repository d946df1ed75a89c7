// Replacement for the base module's relation model look-up: a relation business model with its field rows, from the store.
package kd.epm.epbs.common.model.bean.relation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.epbs.common.model.bean.BizModelBean;
import kd.epm.epbs.common.model.bean.MemberBean;
import kd.epm.epbs.common.model.cache.EpbsMemberCache;
import kd.epm.epbs.common.model.cache.EpbsMemberCacheHelper;
import kd.epm.epbs.common.model.cache.EpbsModelCache;
import kd.epm.epbs.common.model.cache.EpbsModelCacheHelper;

public final class RelationModelBeanProvider {
    private RelationModelBeanProvider() {
    }

    /** The relation model of the business model id, or null. */
    public static RelationModelBean getRelationModelBeanById(long modelId, Long bizModelId) {
        BizModelBean bizModel = EpbsModelCacheHelper.get(modelId).getBizModelById(bizModelId);
        if (bizModel == null) {
            return null;
        }
        RelationModelBean bean = new RelationModelBean(bizModel.getId(), bizModel.getNumber(), bizModel.getNameString(),
                bizModel.isEnable(), bizModel.getBizModelDomainId());
        DynamicObject[] fields = BusinessDataServiceHelper.load(FieldBean.ENTITY, "*",
                new QFilter[]{new QFilter("bizmodel", "=", bizModelId)}, "dseq");
        for (DynamicObject field : fields) {
            bean.addField(new FieldBean(field), field.getBoolean("mustinput"), field.getBoolean("uniquecheck"));
        }
        return bean;
    }

    /** The relation model of the business model number, or null. */
    public static RelationModelBean getRelationModelBeanByNum(long modelId, String number) {
        DynamicObject row = QueryServiceHelper.queryOne(EpbsModelCache.BIZMODEL_ENTITY, "id",
                new QFilter[]{new QFilter("model", "=", modelId), new QFilter("number", "=", number)});
        return row == null ? null : getRelationModelBeanById(modelId, row.getLong("id"));
    }

    /** The member of a model-type field with this number, in the first of the field's views that has it. */
    public static MemberBean getMemberBean(FieldBean field, long modelId, String number) {
        EpbsMemberCache cache = EpbsMemberCacheHelper.get(modelId, field.getDimension().getNumber());
        for (Long viewId : field.getDimension().getViewIds()) {
            MemberBean member = cache.getMember(viewId, number);
            if (member != null) {
                return member;
            }
        }
        return null;
    }
}
