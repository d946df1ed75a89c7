// Replacement for the base module's data permission cell: the member (or record) one column of a row grants, with its range.
package kd.epm.epbs.business.permission.bean;

import java.io.Serializable;

public class PermMemberBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private String viewName;
    private String dimnumber;
    private String memberid;
    private String entityNumber;
    private Integer scope;
    private String[] disableFields = new String[0];

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    /** The number of the member (or record). */
    public String getDimnumber() {
        return dimnumber;
    }

    public void setDimnumber(String dimnumber) {
        this.dimnumber = dimnumber;
    }

    public String getMemberid() {
        return memberid;
    }

    public void setMemberid(String memberid) {
        this.memberid = memberid;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public Integer getScope() {
        return scope;
    }

    public void setScope(Integer scope) {
        this.scope = scope;
    }

    public String[] getDisableFields() {
        return disableFields;
    }

    public void setDisableFields(String[] disableFields) {
        this.disableFields = disableFields;
    }
}
