/*
 * BatchMembEntity keeps an array of these per float row, one slot per dimension. A row added there
 * starts with every slot null, so a slot holds a RowColDimMember only once one is stored in it.
 * The view, default parent and two switches are plain fields set through setters.
 */
package kd.epm.emr.business.template.dimension;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.epm.epbs.common.model.IDimensionMember;

/**
 * The members one dimension takes on a float row or column, with their view and the float
 * switches.
 */
public class RowColDimMember implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Starts empty, and setMembers turns null into a new empty list, so getMembers never returns
     * null and callers can loop over it without a check.
     */
    private List<IDimensionMember> members = new ArrayList<>();
    private Long viewId;
    private String viewNumber;
    private boolean isFloat;
    private boolean quickAddNew;
    private IDimensionMember defaultParent;

    public List<IDimensionMember> getMembers() {
        return members;
    }

    public void setMembers(List<IDimensionMember> members) {
        // A non-null list is kept as the same object, so later changes the caller makes to it show
        // here too.
        this.members = members == null ? new ArrayList<>() : members;
    }

    public void setViewId(Long viewId) {
        this.viewId = viewId;
    }

    public String getViewNumber() {
        return viewNumber;
    }

    public void setViewNumber(String viewNumber) {
        this.viewNumber = viewNumber;
    }

    public boolean isFloat() {
        return isFloat;
    }

    public void setFloat(boolean isFloat) {
        this.isFloat = isFloat;
    }

    public boolean isQuickAddNew() {
        return quickAddNew;
    }

    public void setQuickAddNew(boolean quickAddNew) {
        this.quickAddNew = quickAddNew;
    }

    public IDimensionMember getDefaultParent() {
        return defaultParent;
    }

    public void setDefaultParent(IDimensionMember defaultParent) {
        this.defaultParent = defaultParent;
    }
}
