// Replacement for the base module's model cache: a model's dimensions, dimension types, views and business models, read from the store.
package kd.epm.epbs.common.model.cache;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.RowPaths;
import kd.epm.epbs.common.bean.ModelBean;
import kd.epm.epbs.common.cache.model.ModelCacheHelper;
import kd.epm.epbs.common.enums.model.DimTypeEnum;
import kd.epm.epbs.common.model.bean.BizModelBean;
import kd.epm.epbs.common.model.bean.DimTypeBean;
import kd.epm.epbs.common.model.bean.DimensionBean;
import kd.epm.epbs.common.model.bean.ViewBean;

public class EpbsModelCache {
    public static final String DIMENSION_ENTITY = "epbs_dimension";
    public static final String VIEW_ENTITY = "epbs_dimensionview";
    public static final String BIZMODEL_ENTITY = "emr_bizmodel";
    private final ModelBean model;
    private final DimTypeCache dimTypes = DimTypeCacheHelper.get();
    private final Map<Long, DimensionBean> dimensions = new LinkedHashMap<>();
    private final Map<Long, ViewBean> views = new LinkedHashMap<>();
    private final Map<Long, BizModelBean> bizModels = new LinkedHashMap<>();

    public EpbsModelCache(long modelId) {
        this.model = ModelCacheHelper.getModel(modelId);
        QFilter[] ofModel = new QFilter("model", "=", modelId).toArray();
        List<DynamicObject> dims = new ArrayList<>(RowPaths.filter(DIMENSION_ENTITY, ofModel));
        dims.sort(Comparator.comparingInt(d -> d.getInt("dseq")));
        for (DynamicObject row : dims) {
            DimensionBean bean = new DimensionBean(row);
            dimensions.put(bean.getId(), bean);
        }
        for (DynamicObject row : RowPaths.filter(VIEW_ENTITY, ofModel)) {
            ViewBean bean = new ViewBean(row);
            views.put(bean.getId(), bean);
        }
        for (DynamicObject row : RowPaths.filter(BIZMODEL_ENTITY, ofModel)) {
            BizModelBean bean = new BizModelBean(row);
            bizModels.put(bean.getId(), bean);
        }
    }

    public ModelBean getModel() {
        return model;
    }

    public Map<Long, DimensionBean> getDimensionMap() {
        return dimensions;
    }

    public DimensionBean getDimensionById(Long dimensionId) {
        return dimensions.get(dimensionId);
    }

    /** The dimension of this number, or null. */
    public DimensionBean getDimension(String number) {
        for (DimensionBean bean : dimensions.values()) {
            if (bean.getNumber() != null && bean.getNumber().equals(number)) {
                return bean;
            }
        }
        return null;
    }

    public DimTypeBean getDimTypeById(Long dimTypeId) {
        return dimTypes.getDimTypeById(dimTypeId);
    }

    public DimTypeBean getDimTypeByDimensionId(Long dimensionId) {
        DimensionBean dim = getDimensionById(dimensionId);
        return dim == null ? null : getDimTypeById(dim.getDimTypeId());
    }

    /** The entity that holds the members of this dimension: its type's member entity, else epbs_member. */
    public String getMemberEntity(Long dimensionId) {
        DimTypeBean type = getDimTypeByDimensionId(dimensionId);
        return type == null || type.getMemberTreemodel() == null ? EpbsMemberCache.DEFAULT_MEMBER_ENTITY : type.getMemberTreemodel();
    }

    public DimTypeEnum getDimTypeEnumByDimNumber(String number) {
        DimensionBean dim = getDimension(number);
        DimTypeBean type = dim == null ? null : getDimTypeById(dim.getDimTypeId());
        return type == null ? null : DimTypeEnum.getDimTypeByValue(type.getType());
    }

    /** The dimensions of this kind, in their order. */
    public List<DimensionBean> getDimensionsByDimType(DimTypeEnum type) {
        List<DimensionBean> list = new ArrayList<>();
        for (DimensionBean dim : dimensions.values()) {
            DimTypeBean t = getDimTypeById(dim.getDimTypeId());
            if (t != null && type.getValue().equals(t.getType())) {
                list.add(dim);
            }
        }
        return list;
    }

    public ViewBean getViewById(Long viewId) {
        return views.get(viewId);
    }

    /** The view of this number in the dimension of this number, or null. */
    public ViewBean getView(String dimNumber, String viewNumber) {
        DimensionBean dim = getDimension(dimNumber);
        for (ViewBean view : views.values()) {
            if (dim != null && dim.getId().equals(view.getDimensionId()) && view.getNumber().equals(viewNumber)) {
                return view;
            }
        }
        return null;
    }

    public Map<Long, BizModelBean> getBizModelMap() {
        return bizModels;
    }

    public BizModelBean getBizModelById(Long bizModelId) {
        return bizModels.get(bizModelId);
    }
}
