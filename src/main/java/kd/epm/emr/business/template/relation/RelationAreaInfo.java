/*
 * Each collection starts empty and each setter swaps a null argument for a new empty one, so none
 * of the getters returns null; the getters hand out the live collections.
 */
package kd.epm.emr.business.template.relation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.emr.business.template.pagedim.IPageDimensionEntry;

/**
 * What makes a data area a relation area: the relation model (by number), the fields shown as
 * columns, the member scope of each field, and the ids of the relation rows a report has shown.
 */
public class RelationAreaInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String relationModel;
    private List<String> cols = new ArrayList<>();
    /**
     * A LinkedHashMap, so the scopes come back in the order they were put.
     */
    private Map<String, IPageDimensionEntry> memberScopes = new LinkedHashMap<>();
    /**
     * A set, so adding an id already present changes nothing, and first-add order is kept: adding
     * 5, 3, 5 leaves [5, 3].
     */
    private Set<Long> autoFloatDataIds = new LinkedHashSet<>();

    public RelationAreaInfo() {
    }

    /**
     * Only the model number is set; the collections stay empty.
     */
    public RelationAreaInfo(String relationModel) {
        this.relationModel = relationModel;
    }

    public String getRelationModel() {
        return relationModel;
    }

    public void setRelationModel(String relationModel) {
        this.relationModel = relationModel;
    }

    public List<String> getCols() {
        return cols;
    }

    public void setCols(List<String> cols) {
        this.cols = cols == null ? new ArrayList<>() : cols;
    }

    public Map<String, IPageDimensionEntry> getMemberScopes() {
        return memberScopes;
    }

    public void setMemberScopes(Map<String, IPageDimensionEntry> memberScopes) {
        this.memberScopes = memberScopes == null ? new LinkedHashMap<>() : memberScopes;
    }

    public Set<Long> getAutoFloatDataIds() {
        return autoFloatDataIds;
    }

    public void setAutoFloatDataIds(Set<Long> autoFloatDataIds) {
        this.autoFloatDataIds = autoFloatDataIds == null ? new LinkedHashSet<>() : autoFloatDataIds;
    }

    public void addAutoFloatDataId(Long id) {
        autoFloatDataIds.add(id);
    }
}
