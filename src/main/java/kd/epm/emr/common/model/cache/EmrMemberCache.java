package kd.epm.emr.common.model.cache;

import kd.epm.epbs.common.model.cache.EpbsMemberCache;

/**
 * The members of one dimension of a report-management model, as stored.
 */
public class EmrMemberCache extends EpbsMemberCache {

    /**
     * modelId is primitive and dimensionId is boxed. Both go to the base class unchanged.
     */
    public EmrMemberCache(long modelId, Long dimensionId) {
        super(modelId, dimensionId);
    }
}
