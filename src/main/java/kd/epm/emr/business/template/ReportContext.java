package kd.epm.emr.business.template;

import java.io.Serializable;

/** What a report is read and saved for: the model, the business model, the template and sheet. */
public class ReportContext implements Serializable {
    private static final long serialVersionUID = 1L;
    private final long modelId;
    private final Long bizModelId;
    private String templateNum;
    private String sheetName;

    public ReportContext(long modelId, Long bizModelId) {
        this.modelId = modelId;
        this.bizModelId = bizModelId;
    }

    public long getModelId() {
        return modelId;
    }

    public Long getBizModelId() {
        return bizModelId;
    }

    public String getTemplateNum() {
        return templateNum;
    }

    public void setTemplateNum(String templateNum) {
        this.templateNum = templateNum;
    }

    public String getSheetName() {
        return sheetName;
    }

    public void setSheetName(String sheetName) {
        this.sheetName = sheetName;
    }
}
