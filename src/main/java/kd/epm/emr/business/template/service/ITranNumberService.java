package kd.epm.emr.business.template.service;

import kd.epm.emr.business.template.headerarea.IHeaderObject;
import kd.epm.emr.common.spread.model.IDimMember;
import kd.epm.epbs.common.model.IDimensionMember;

/** The number under which the cube keeps a member. */
public interface ITranNumberService {
    /**
     * The form used when fixing a domain's dimensions in a save.
     */
    String getTranNumber(IDimMember member);

    String getTranNumber(String dimNumber, IHeaderObject header);

    /**
     * The form used for viewpoint members.
     */
    String getTranNumber(String dimNumber, IDimensionMember member);
}
