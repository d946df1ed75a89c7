/*
 * Mutable bean for one dimension member: its id, name, number, view id, view number and parent
 * number, plus the dimension it belongs to. Its temp state is derived from the view number on each
 * call rather than stored, and fastjson annotations control what is written.
 */
package kd.epm.emr.common.spread.model;

import java.io.Serializable;

import com.alibaba.fastjson.annotation.JSONField;

public class DimMember implements IDimMember, Serializable {
    private static final long serialVersionUID = 1L;
    private Long id;
    private String name;
    private String number;
    private Long viewId;
    private String viewNumber;
    private String parentNum;
    /**
     * Back-reference to the owning dimension; setting it does not add this member to that
     * dimension's member list.
     */
    private IDimension dimension;

    /**
     * Leaves every field null, so isTemp() returns true until a non-empty view number is set.
     */
    public DimMember() {
    }

    public DimMember(String name, String number, Long viewId, String viewNumber, String parentNum) {
        this.name = name;
        this.number = number;
        this.viewId = viewId;
        this.viewNumber = viewNumber;
        this.parentNum = parentNum;
    }

    /**
     * Leaves id, viewId and parentNum null; with a null or empty viewNumber the new member is
     * temp.
     */
    public DimMember(String name, String number, String viewNumber, IDimension dimension) {
        this(name, number, null, viewNumber, null);
        setDimension(dimension);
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

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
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

    public void setParentNum(String parentNum) {
        this.parentNum = parentNum;
    }

    @Override
    public IDimension getDimension() {
        return dimension;
    }

    public void setDimension(IDimension dimension) {
        this.dimension = dimension;
    }

    /**
     * Kept out of fastjson output because it is derived, not stored; it follows every
     * setViewNumber call.
     */
    @Override
    @JSONField(serialize = false)
    public boolean isTemp() {
        return viewNumber == null || viewNumber.isEmpty();
    }
}
