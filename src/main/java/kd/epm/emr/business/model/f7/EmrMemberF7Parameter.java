package kd.epm.emr.business.model.f7;

import kd.epm.epbs.business.model.f7.MemberF7Parameter;

/**
 * Member picker parameter of the report-management app: it opens the app's own picker form.
 */
public class EmrMemberF7Parameter extends MemberF7Parameter {

    private static final long serialVersionUID = 1L;

    /** The app's member picker form. */
    private static final String EMR_F7_FORM = "emr_memberf7";

    /**
     * Builds a parameter with no model or dimension given here.
     */
    public EmrMemberF7Parameter() {
    }

    public EmrMemberF7Parameter(Long modelId, Long dimensionId) {
        super(modelId, dimensionId);
    }

    public EmrMemberF7Parameter(Long modelId, String dimensionNumber) {
        super(modelId, dimensionNumber);
    }

    /**
     * Overridden so that pickers opened with this parameter show the app's own form instead of the
     * base one.
     */
    @Override
    public String getF7FormId() {
        return EMR_F7_FORM;
    }
}
