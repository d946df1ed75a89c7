// Replacement for the base module's selected member of the member picker: what was chosen and with which range.
package kd.epm.epbs.formplugin.member.f7;

import java.io.Serializable;

import kd.epm.epbs.common.enums.RangeF7PropertyCataEnum;

public class SelectedMember implements Serializable {
    private static final long serialVersionUID = 1L;
    /** Type of an ordinary member; other types are property values. */
    public static final String TYPE_MEMBER = RangeF7PropertyCataEnum.Member.getIndex();
    private Long id;
    private String number;
    private String name;
    private String type = TYPE_MEMBER;
    private int scope;
    private Long viewId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getScope() {
        return scope;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    public Long getViewId() {
        return viewId;
    }

    public void setViewId(Long viewId) {
        this.viewId = viewId;
    }

    /** The key a selection is kept under: its type and id. */
    public String getKey() {
        return type + "_" + id;
    }
}
