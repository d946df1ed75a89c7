package kd.epm.emr.common.spread.model;

/** A member chosen for a dimension of the spread (page, viewpoint or float member). */
public interface IDimMember {
    Long getId();

    void setId(Long id);

    String getName();

    String getNumber();

    Long getViewId();

    void setViewId(Long viewId);

    String getViewNumber();

    void setViewNumber(String viewNumber);

    String getParentNum();

    /**
     * DimMember's five-argument constructor leaves the dimension null.
     */
    IDimension getDimension();

    /** A member typed on the sheet that has no view: it is not in the dimension yet. */
    boolean isTemp();
}
