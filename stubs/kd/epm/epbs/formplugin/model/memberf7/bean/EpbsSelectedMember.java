// Replacement for the base module's member picker result row: a chosen member with its dimension and view.
package kd.epm.epbs.formplugin.model.memberf7.bean;

import kd.epm.epbs.formplugin.member.f7.SelectedMember;

public class EpbsSelectedMember extends SelectedMember {
    private static final long serialVersionUID = 1L;
    private Long dimId;
    private String dimName;
    private String viewNumber;
    private String parentNumber;
    private String longNumber;
    private boolean exclude;

    public Long getDimId() {
        return dimId;
    }

    public void setDimId(Long dimId) {
        this.dimId = dimId;
    }

    public String getDimName() {
        return dimName;
    }

    public void setDimName(String dimName) {
        this.dimName = dimName;
    }

    public String getViewNumber() {
        return viewNumber;
    }

    public void setViewNumber(String viewNumber) {
        this.viewNumber = viewNumber;
    }

    public String getParentNumber() {
        return parentNumber;
    }

    public void setParentNumber(String parentNumber) {
        this.parentNumber = parentNumber;
    }

    public String getLongNumber() {
        return longNumber;
    }

    public void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
    }

    public boolean isExclude() {
        return exclude;
    }

    public void setExclude(boolean exclude) {
        this.exclude = exclude;
    }
}
