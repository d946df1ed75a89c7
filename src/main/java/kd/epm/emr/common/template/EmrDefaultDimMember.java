package kd.epm.emr.common.template;

import java.io.Serializable;

import kd.epm.epbs.common.model.IDimensionMember;

public class EmrDefaultDimMember implements IDimensionMember, Serializable {
    private static final long serialVersionUID = 1L;
    private Long id;
    private String name;
    private String number;
    private int scope;
    private String type;
    private Long viewId;
    private String viewNumber;
    private String parentNum;
    private String longNumber;

    public EmrDefaultDimMember() {
    }

    public EmrDefaultDimMember(Long id, String name, String number) {
        this.id = id;
        this.name = name;
        this.number = number;
    }

    public EmrDefaultDimMember(Long id, String name, String number, int scope) {
        this(id, name, number);
        this.scope = scope;
    }

    public EmrDefaultDimMember(Long id, String name, String number, int scope, Long viewId, String viewNumber,
            String parentNum) {
        this(id, name, number, scope);
        this.viewId = viewId;
        this.viewNumber = viewNumber;
        this.parentNum = parentNum;
    }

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
}
