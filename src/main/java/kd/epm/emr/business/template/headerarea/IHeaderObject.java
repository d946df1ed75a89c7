package kd.epm.emr.business.template.headerarea;

/** The member (or property, or field) that one header cell of a data area shows. */
public interface IHeaderObject {
    /**
     * The fixed header cells that getCompleteFixMemberMap counts are those where this is false.
     */
    boolean isFloat();

    String getNumber();

    void setNumber(String number);

    String getName();

    void setName(String name);

    /** A QuoteTypeEnum value. */
    String getType();

    void setType(String type);

    Long getViewId();

    void setViewId(Long viewId);

    String getViewNumber();

    void setViewNumber(String viewNumber);

    String getParentNum();

    void setParentNum(String parentNum);

    /** A value kept with the header cell, e.g. "istemp" for a member typed on a report. */
    Object getObject(String key);
}
