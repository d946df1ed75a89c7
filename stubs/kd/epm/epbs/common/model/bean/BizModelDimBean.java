// Replacement for the base module's business model dimension bean: a dimension of a business model and its views.
package kd.epm.epbs.common.model.bean;

import java.io.Serializable;
import java.util.List;

public class BizModelDimBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Long dimensionId;
    private final List<Long> viewIds;

    public BizModelDimBean(Long dimensionId, List<Long> viewIds) {
        this.dimensionId = dimensionId;
        this.viewIds = viewIds;
    }

    public Long getDimensionId() {
        return dimensionId;
    }

    public List<Long> getViewIds() {
        return viewIds;
    }
}
