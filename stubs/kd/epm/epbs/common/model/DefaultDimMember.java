// Replacement for the base module's dimension member bean.
package kd.epm.epbs.common.model;

import java.io.Serializable;

import com.alibaba.fastjson.annotation.JSONField;

public class DefaultDimMember implements IDimensionMember, Serializable {
    private static final long serialVersionUID = 1L;
    protected Long id;
    protected String name;
    protected String number;
    protected int scope;
    protected String type;
    protected Long viewId;
    protected String viewNumber;
    protected String parentNum;
    protected String longNumber;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getNumber() {
        return number;
    }

    @Override
    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public int getScope() {
        return scope;
    }

    @Override
    public void setScope(int scope) {
        this.scope = scope;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public Long getViewId() {
        return viewId;
    }

    @Override
    public void setViewId(Long viewId) {
        this.viewId = viewId;
    }

    @Override
    public String getViewNumber() {
        return viewNumber;
    }

    @Override
    public void setViewNumber(String viewNumber) {
        this.viewNumber = viewNumber;
    }

    @Override
    public String getParentNum() {
        return parentNum;
    }

    @Override
    public void setParentNum(String parentNum) {
        this.parentNum = parentNum;
    }

    @Override
    public String getLongNumber() {
        return longNumber;
    }

    @Override
    public void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
    }

    /** A property value member ("2") keeps "property!value" in its long number. */
    @Override
    @JSONField(serialize = false)
    public PropertyValueEntry getPropertyValue() {
        if (!"2".equals(type) || longNumber == null || !longNumber.contains("!")) {
            return null;
        }
        String[] parts = longNumber.split("!", 2);
        return new PropertyValueEntry(parts[0], parts[1]);
    }
}
