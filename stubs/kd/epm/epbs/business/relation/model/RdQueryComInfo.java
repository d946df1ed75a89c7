// Replacement for the base module's relation data query: model, business model, field filters and selected fields.
package kd.epm.epbs.business.relation.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RdQueryComInfo {
    private final long modelId;
    private final long bizModelId;
    private final Map<String, Object[]> filters = new LinkedHashMap<>();
    private List<String> selects = new ArrayList<>();
    private boolean report;
    private String templateaAreaInfo;

    public RdQueryComInfo(long modelId, long bizModelId) {
        this.modelId = modelId;
        this.bizModelId = bizModelId;
    }

    public long getModelId() {
        return modelId;
    }

    public long getBizModelId() {
        return bizModelId;
    }

    /** The field's value must be one of the values. */
    public void addFilter(String field, Object[] values) {
        filters.put(field, values);
    }

    public Map<String, Object[]> getFilters() {
        return filters;
    }

    public List<String> getSelects() {
        return selects;
    }

    public void setSelects(List<String> selects) {
        this.selects = selects;
    }

    public boolean isReport() {
        return report;
    }

    public void setReport(boolean report) {
        this.report = report;
    }

    /** {@code templateNum@sheet@range@}: the prefix of values added on that report area. */
    public String getTemplateaAreaInfo() {
        return templateaAreaInfo;
    }

    public void setTemplateaAreaInfo(String templateaAreaInfo) {
        this.templateaAreaInfo = templateaAreaInfo;
    }
}
