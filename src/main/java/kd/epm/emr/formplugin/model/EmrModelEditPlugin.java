/*
 * Seeds a newly saved model with its system default dimensions. After the base save handling, a
 * successful Save whose page cache holds a non-blank "type_cache" entry calls saveDefaultDim. That
 * method builds one dimension record per DefaultDimensionEnum constant, binds it to the model and
 * to a dimension type from the type cache, then saves and logs each one.
 */
package kd.epm.emr.formplugin.model;

import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.Save;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.epbs.business.model.dimension.DimensionServiceHelper;
import kd.epm.epbs.common.bean.ModelBean;
import kd.epm.epbs.common.cache.model.ModelCacheHelper;
import kd.epm.epbs.common.enums.DefaultDimensionEnum;
import kd.epm.epbs.common.enums.OperationTypeEnum;
import kd.epm.epbs.common.model.bean.DimTypeBean;
import kd.epm.epbs.common.model.cache.DimTypeCache;
import kd.epm.epbs.common.model.cache.DimTypeCacheHelper;
import kd.epm.epbs.common.model.cache.EpbsModelCache;
import kd.epm.epbs.common.model.cache.EpbsModelCacheHelper;
import kd.epm.epbs.common.util.OperationLogUtil;
import kd.epm.epbs.common.util.OperationMsgUtil;
import kd.epm.epbs.formplugin.bd.model.ModelEditPlugin;

public class EmrModelEditPlugin extends ModelEditPlugin {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        // Only validation success is checked here; the Save check below filters out every other
        // operation.
        boolean issuccess = e.getOperationResult().getValidateResult().isSuccess();

        if(e.getSource() instanceof Save && issuccess){
            Long modelId = (Long) this.getModel().getValue("id");
            String cacheType = getPageCache().get("type_cache");
            // A blank or missing "type_cache" entry skips seeding, so such saves create no default
            // dimensions.
            if(!StringUtils.isBlank(cacheType)){
                saveDefaultDim(modelId);
            }
        }
    }

    private void saveDefaultDim(Long modelId) {

        EpbsModelCache modelCache = EpbsModelCacheHelper.get(modelId);
        ModelBean model = modelCache.getModel();

        DimTypeCache dimTypeCache = DimTypeCacheHelper.get();
        for (DefaultDimensionEnum value : DefaultDimensionEnum.values()){
            DynamicObject dimension = BusinessDataServiceHelper.newDynamicObject(getMetaDataEntity(this.getView(),"epbs_dimension"));
            dimension.set("name",value.getName());
            dimension.set("number",value.getNumber());
            dimension.set("shortnumber",value.getShortNumber());
            dimension.set("type","3");
            dimension.set("issysdimension","1");
            dimension.set("model",modelId);

            // The dimension type is found by the model's source application number plus the
            // constant's type; with no match, that constant is skipped entirely, neither saved nor
            // logged.
            DimTypeBean dimType = dimTypeCache.getDimType(model.getSrcAppNum(), value.getType());
            if(dimType != null){
                dimension.set("dtypeid",dimType.getId());
                DimensionServiceHelper.saveData(dimension);

                // Locale.ENGLISH keeps the lowercasing independent of the server's default locale.
                String appNum = ModelCacheHelper.getModel(modelId).getSrcAppNum().toLowerCase(Locale.ENGLISH);
                OperationLogUtil.writeLog(appNum, getMetaDataEntity(this.getView(),"epbs_dimension"),OperationTypeEnum.SAVE, OperationMsgUtil.getSaveSucTipWithNumber(dimension.getString("number")));
            }
        }
    }
}
