package kd.epm.emr.common.template.enums;

/** What float rows are sorted by: a data column, a dimension's member or a member property. */
public enum SortTypeEnum {
    /**
     * A float's SortDiminfo carries one of these as its sort type.
     */
    DATA, DIMENSION, PROPERTY
}
