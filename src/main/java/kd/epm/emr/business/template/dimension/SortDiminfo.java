/*
 * BatchMembEntity keeps one list of these per float row. It swaps and removes that list together
 * with the row's members, so the sort list at index i always belongs to member row i.
 */
package kd.epm.emr.business.template.dimension;

import java.io.Serializable;

import kd.epm.emr.common.template.enums.SortTypeEnum;

/** One sort key of a float: what it sorts by, the order ("0" none, "1" ascending, "2" descending) and a top count. */
public class SortDiminfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String orderBy;
    private SortTypeEnum sortType;
    private String sortOrder;
    /**
     * Null when no top count is set, so unboxing it needs a check.
     */
    private Integer top;

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public SortTypeEnum getSortType() {
        return sortType;
    }

    public void setSortType(SortTypeEnum sortType) {
        this.sortType = sortType;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public Integer getTop() {
        return top;
    }

    public void setTop(Integer top) {
        this.top = top;
    }
}
