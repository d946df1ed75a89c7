package kd.epm.emr.business.template;

import java.io.Serializable;
import java.util.Map;

import kd.epm.epbs.common.model.bean.BizModelBean;
import kd.epm.epbs.common.model.cache.EpbsModelCacheHelper;

/** What a report is read and saved for: the model, the business model, the template and sheet. */
public class ReportContext implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Fixed at construction; only the template, sheet and main members can change.
     */
    private final long modelId;
    private final Long bizModelId;
    private String templateNum;
    private String sheetName;
    /**
     * Transient, so a deserialized context has no main dimension members.
     */
    private transient Map<String, ?> mainDimMemMap;

    public ReportContext(long modelId, Long bizModelId) {
        this.modelId = modelId;
        this.bizModelId = bizModelId;
    }

    public long getModelId() {
        return modelId;
    }

    /** The cube of the business model. */
    public String getCubeNum() {
        // Looked up on each call; null when the model has no business model of that id.
        BizModelBean bizModel = EpbsModelCacheHelper.get(modelId).getBizModelById(bizModelId);
        return bizModel == null ? null : bizModel.getCube();
    }

    public String getTemplateNum() {
        return templateNum;
    }

    public void setTemplateNum(String templateNum) {
        this.templateNum = templateNum;
    }

    /** The member of each main dimension the report is opened for, by dimension. */
    public void setMainDimMemMap(Map<String, ?> mainDimMemMap) {
        this.mainDimMemMap = mainDimMemMap;
    }

    public String getSheetName() {
        return sheetName;
    }

    public void setSheetName(String sheetName) {
        this.sheetName = sheetName;
    }
}
