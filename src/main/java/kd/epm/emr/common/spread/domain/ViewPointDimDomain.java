package kd.epm.emr.common.spread.domain;

/** The viewpoint dimensions: one member fixed by the template. */
public class ViewPointDimDomain extends Domain {
    /**
     * Same as Domain. FilterView has no change method for it.
     */
    private static final long serialVersionUID = 1L;
}
