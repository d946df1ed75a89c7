// Replacement for the base module's business model dimension bean: the views a business model uses of one of its dimensions.
package kd.epm.epbs.common.model.bean;

import java.io.Serializable;
import java.util.List;

public class BizModelDimBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private final List<Long> viewIds;

    public BizModelDimBean(List<Long> viewIds) {
        this.viewIds = viewIds;
    }

    public List<Long> getViewIds() {
        return viewIds;
    }
}
