package kd.epm.emr.business.template;

/** The report module's template (entity emr_templateentity). */
public class EmrTemplateInfo extends TemplateInfo {
    /**
     * A fixed version keeps serialized template info readable while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;
}
