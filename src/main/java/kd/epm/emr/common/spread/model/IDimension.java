package kd.epm.emr.common.spread.model;

import java.util.List;

/** A dimension of the spread's filter view with its chosen members. */
public interface IDimension {
    String getNumber();

    String getName();

    /** The entity of the dimension's members. */
    String getUqCode();

    /**
     * In Dimension this is the live list that addMember appends to.
     */
    List<IDimMember> getMembers();

    void addMember(IDimMember member);
}
