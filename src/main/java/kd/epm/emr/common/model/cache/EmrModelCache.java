package kd.epm.emr.common.model.cache;

import kd.epm.epbs.common.model.cache.EpbsModelCache;

/**
 * A report-management model as stored: its dimensions, dimension types, views and business models.
 */
public class EmrModelCache extends EpbsModelCache {

    /**
     * Only passes the id on. Loading the model is left to the base class.
     */
    public EmrModelCache(long modelId) {
        super(modelId);
    }
}
