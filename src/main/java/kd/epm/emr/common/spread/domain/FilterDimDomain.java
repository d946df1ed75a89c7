package kd.epm.emr.common.spread.domain;

/** The ranking filter dimensions. */
public class FilterDimDomain extends Domain {
    /**
     * Adds no behavior. The subclass only names the role of the group.
     */
    private static final long serialVersionUID = 1L;
}
