// Replacement for the base module's relation field dimension: the dimension a field takes members of, and the views it may use.
package kd.epm.epbs.common.model.bean.relation;

import java.io.Serializable;
import java.util.List;

public class RelationDimBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Long id;
    private final String name;
    private final String number;
    private final List<Long> viewIds;

    public RelationDimBean(Long id, String name, String number, List<Long> viewIds) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.viewIds = viewIds;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public List<Long> getViewIds() {
        return viewIds;
    }
}
