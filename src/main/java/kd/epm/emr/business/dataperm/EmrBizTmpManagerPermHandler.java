package kd.epm.emr.business.dataperm;

import java.io.Serializable;

/** Answers the template manage permission of the report module (catalogs, template groups). */
public class EmrBizTmpManagerPermHandler implements Serializable {
    /**
     * A fixed version keeps serialized handlers readable while the class's fields stay the same.
     */
    private static final long serialVersionUID = 1L;
}
