package kd.epm.emr.business.template.viewpointdim;

import kd.epm.emr.business.template.dimension.IDimension;
import kd.epm.epbs.common.model.IDimensionMember;

/** A viewpoint dimension with the one member the template fixes for it. */
public interface IViewPointDimensionEntry {
    IDimension getDimension();

    void setDimension(IDimension dimension);

    IDimensionMember getMember();

    /**
     * Callers must pass a member of getDimension(). The default entry does not check this.
     */
    void setMember(IDimensionMember member);
}
