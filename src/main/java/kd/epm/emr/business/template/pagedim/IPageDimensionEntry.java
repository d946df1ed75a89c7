package kd.epm.emr.business.template.pagedim;

import java.util.List;

import kd.epm.emr.business.template.dimension.IDimension;
import kd.epm.epbs.common.model.IDimensionMember;

/** A page dimension of the template with the members a report may be opened for. */
public interface IPageDimensionEntry {
    IDimension getDimension();

    void setDimension(IDimension dimension);

    List<IDimensionMember> getMembers();

    /**
     * Appends in call order. The default entry does not check for duplicates.
     */
    void addOneMember(IDimensionMember member);

    Long getViewId();

    void setViewId(Long viewId);

    String getViewNumber();

    void setViewNumber(String viewNumber);
}
