/*
 * Holds one page dimension's settings as a plain serializable bean: the dimension, its member list
 * and its view, by id and by number.
 */
package kd.epm.emr.business.template.pagedim;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.epm.emr.business.template.dimension.IDimension;
import kd.epm.epbs.common.model.IDimensionMember;

public class DefaultPageDimensionEntry implements IPageDimensionEntry, Serializable {
    private static final long serialVersionUID = 1L;
    private IDimension dimension;
    /**
     * Starts empty, and setMembers swaps a null argument for a new empty list, so getMembers and
     * addOneMember never meet a null list.
     */
    private List<IDimensionMember> members = new ArrayList<>();
    private Long viewId;
    private String viewNumber;

    @Override
    public IDimension getDimension() {
        return dimension;
    }

    @Override
    public void setDimension(IDimension dimension) {
        this.dimension = dimension;
    }

    @Override
    public List<IDimensionMember> getMembers() {
        // Returns the list itself, not a copy, so a caller that adds to it changes this entry.
        return members;
    }

    public void setMembers(List<IDimensionMember> members) {
        this.members = members == null ? new ArrayList<>() : members;
    }

    @Override
    public void addOneMember(IDimensionMember member) {
        members.add(member);
    }

    @Override
    public Long getViewId() {
        return viewId;
    }

    @Override
    public void setViewId(Long viewId) {
        this.viewId = viewId;
    }

    @Override
    public String getViewNumber() {
        return viewNumber;
    }

    @Override
    public void setViewNumber(String viewNumber) {
        this.viewNumber = viewNumber;
    }
}
