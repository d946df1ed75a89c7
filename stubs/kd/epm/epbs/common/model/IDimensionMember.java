// Replacement for the base module's dimension member as templates and reports hold it.
package kd.epm.epbs.common.model;

public interface IDimensionMember extends IBaseEntry {
    void setId(Long id);

    void setName(String name);

    void setNumber(String number);

    /** The member range (e.g. only the member, or the member and its descendants). */
    int getScope();

    void setScope(int scope);

    /** "1" a member, "2" a property value member (RangeF7PropertyCataEnum). */
    String getType();

    void setType(String type);

    Long getViewId();

    void setViewId(Long viewId);

    String getViewNumber();

    void setViewNumber(String viewNumber);

    String getParentNum();

    void setParentNum(String parentNum);

    /** For a property value member: "property!value". */
    String getLongNumber();

    void setLongNumber(String longNumber);

    /** For a property value member, the property and value; null for a member. */
    PropertyValueEntry getPropertyValue();
}
