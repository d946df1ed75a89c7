// Replacement for the base module's relation data save: model, business model, rows and the columns a new row gets.
package kd.epm.epbs.business.relation.model;

import java.util.ArrayList;
import java.util.List;

public class RdSaveComInfo {
    private final long modelId;
    private final long bizModelId;
    private List<RdRow> rdRows = new ArrayList<>();
    private List<String> insertColumns = new ArrayList<>();

    public RdSaveComInfo(long modelId, long bizModelId) {
        this.modelId = modelId;
        this.bizModelId = bizModelId;
    }

    public long getModelId() {
        return modelId;
    }

    public long getBizModelId() {
        return bizModelId;
    }

    public List<RdRow> getRdRows() {
        return rdRows;
    }

    public void setRdRows(List<RdRow> rdRows) {
        this.rdRows = rdRows;
    }

    public List<String> getInsertColumns() {
        return insertColumns;
    }

    public void setInsertColumns(List<String> insertColumns) {
        this.insertColumns = insertColumns;
    }
}
