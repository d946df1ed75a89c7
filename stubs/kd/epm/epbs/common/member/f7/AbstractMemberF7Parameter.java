// Replacement for the base module's member picker parameter base: the model and dimension a picker works in.
package kd.epm.epbs.common.member.f7;

import java.io.Serializable;

public abstract class AbstractMemberF7Parameter implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long modelId;
    private Long dimensionId;
    private String dimensionNumber;

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public Long getDimensionId() {
        return dimensionId;
    }

    public void setDimensionId(Long dimensionId) {
        this.dimensionId = dimensionId;
    }

    public String getDimensionNumber() {
        return dimensionNumber;
    }

    public void setDimensionNumber(String dimensionNumber) {
        this.dimensionNumber = dimensionNumber;
    }
}
