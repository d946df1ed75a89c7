package kd.epm.emr.common.spread.domain;

/** The page dimensions: the user picks their member for the whole sheet. */
public class PageDimDomain extends Domain {
    /**
     * Same as Domain. It is changed through FilterView.changePageDim.
     */
    private static final long serialVersionUID = 1L;
}
