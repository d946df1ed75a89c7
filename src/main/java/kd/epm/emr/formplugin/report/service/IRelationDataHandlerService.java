/*
 * Contract for paged queries and saves of relational data, with a default page size of 1000 rows.
 */
package kd.epm.emr.formplugin.report.service;

import kd.epm.epbs.business.olap.VerifyResult;
import kd.epm.epbs.business.relation.model.RdQueryComInfo;
import kd.epm.epbs.business.relation.model.RdResultSet;
import kd.epm.epbs.business.relation.model.RdSaveComInfo;

public interface IRelationDataHandlerService {
    /**
     * Interface fields are implicitly static and final. The queryData parameter of the same name
     * hides this constant inside implementations.
     */
    int pageSize = 1000;

    RdResultSet queryData(RdQueryComInfo queryComInfo, int currentPage, int pageSize);

    VerifyResult saveData(RdSaveComInfo saveComInfo);
}
