/*
 * Relation-data service that hands each query to a new RdQueryService and each save to a new
 * RdSaveService. saveData returns a VerifyResult made before the save and never updated, so a save
 * failure shows only as an exception.
 */
package kd.epm.emr.formplugin.report.impl;

import kd.epm.emr.formplugin.report.service.IRelationDataHandlerService;
import kd.epm.epbs.business.olap.VerifyResult;
import kd.epm.epbs.business.relation.RdQueryService;
import kd.epm.epbs.business.relation.RdSaveService;
import kd.epm.epbs.business.relation.model.RdQueryComInfo;
import kd.epm.epbs.business.relation.model.RdResultSet;
import kd.epm.epbs.business.relation.model.RdSaveComInfo;
import kd.epm.epbs.common.log.EpbsLogFactory;
import kd.epm.epbs.common.log.WatchLogger;

/**
 * 关联数据填充、查询接口实现
 */
public class RelationDataHandlerServiceImpl implements IRelationDataHandlerService {

    protected static WatchLogger log = EpbsLogFactory.getWatchLogInstance(true, RelationDataHandlerServiceImpl.class);

    @Override
    public RdResultSet queryData(RdQueryComInfo queryComInfo, int startIndex, int bizPageSize) {
        // Start index and page size pass straight through to the query service.
        return new RdQueryService().queryData(queryComInfo, startIndex, bizPageSize);
    }

    @Override
    public VerifyResult saveData(RdSaveComInfo saveComInfo) {
        VerifyResult vr = new VerifyResult();
        new RdSaveService().saveDataMult(saveComInfo);
        return vr;
    }
}
