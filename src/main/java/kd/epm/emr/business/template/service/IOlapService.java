package kd.epm.emr.business.template.service;

import java.util.Map;

import kd.bos.olap.common.CellSet;
import kd.bos.olap.dataSources.SaveCommandInfo;
import kd.bos.olap.dataSources.SelectCommandInfo;
import kd.epm.epbs.business.olap.SQLBuilder;
import kd.epm.epbs.business.olap.VerifyResult;
import kd.epm.epbs.business.olap.bean.IMDResultSet;

/** Reads and writes of the report's cube (its business model's cube). */
public interface IOlapService {
    VerifyResult saveData(SaveCommandInfo command, CellSet cells, boolean check, boolean log);

    /** The value of each cell, keyed by its members of the query's dimensions joined with "|". */
    Map<String, Object> queryData(SelectCommandInfo query);

    /** The cells matching the builder's filters, as rows of its fields. */
    IMDResultSet queryData(SQLBuilder sql, boolean withZero);

    /**
     * The same rows as queryData(SQLBuilder, boolean), but collected into a reader result set,
     * with no zero flag.
     */
    IMDResultSet queryDataReader(SQLBuilder sql);
}
