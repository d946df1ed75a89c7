// Replacement for the base module's member picker result: the chosen members and the view they were chosen in.
package kd.epm.epbs.formplugin.model.memberf7.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class MultiF7Result implements Serializable {
    private static final long serialVersionUID = 1L;
    private final List<EpbsSelectedMember> selectedMemberList = new ArrayList<>();
    private Long viewId;
    private String viewNumber;

    public List<EpbsSelectedMember> getSelectedMemberList() {
        return selectedMemberList;
    }

    public Long getViewId() {
        return viewId;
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

    /** The names of the chosen members, as the field shows them. */
    @Override
    public String toString() {
        return selectedMemberList.stream().map(EpbsSelectedMember::getName).collect(Collectors.joining(","));
    }
}
