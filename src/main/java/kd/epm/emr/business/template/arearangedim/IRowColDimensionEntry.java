package kd.epm.emr.business.template.arearangedim;

import java.util.List;

import kd.epm.emr.business.template.pagedim.IPageDimensionEntry;
import kd.epm.epbs.common.model.IDimensionMember;

/** A dimension of a float with its member scope, view and whether it floats. */
public interface IRowColDimensionEntry extends IPageDimensionEntry {
    void setMembers(List<IDimensionMember> members);

    /**
     * Only dimensions with this set are counted by a float's getDims(true).
     */
    boolean isFloat();

    void setFloat(boolean isFloat);

    /** Members typed on the report may be added under the default parent. */
    boolean isQuickAddNew();

    void setQuickAddNew(boolean quickAddNew);

    /**
     * The number of the parent that quick-added members go under.
     */
    String getDefaultParentNum();

    void setDefaultParentNum(String defaultParentNum);
}
