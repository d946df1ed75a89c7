package kd.epm.emr.business.template.dimension;

import kd.epm.epbs.common.model.IBaseEntry;

/** A dimension as the template holds it: id, name, number, order and its member entity. */
public interface IDimension extends IBaseEntry {
    /**
     * An Integer, so it can be null; DefaultDimension leaves it null unless given.
     */
    Integer getDSeq();

    String getMemberModel();

    void setMemberModel(String memberModel);

    String getShortNumber();

    void setShortNumber(String shortNumber);
}
