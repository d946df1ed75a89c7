/*
 * Contract for reading and saving multidimensional report data through OLAP commands. For saving,
 * it builds save commands from a data area's cell tuples and adds source measures before save
 * runs. For reading, it builds select commands with special filters, queries a map of values and
 * writes those values back into a sheet range as a row and column table. Its constants are shared
 * keys and markers used by implementations.
 */
package kd.epm.emr.formplugin.report.service;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Table;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.olap.common.CellSet;
import kd.bos.olap.dataSources.SaveCommandInfo;
import kd.bos.olap.dataSources.SelectCommandInfo;
import kd.epm.emr.business.template.ISheetManager;
import kd.epm.emr.business.template.areasetting.IDataAreaSetting;
import kd.epm.emr.business.template.service.IOlapService;
import kd.epm.emr.business.template.service.ITranNumberService;
import kd.epm.emr.common.spread.domain.Domain;
import kd.epm.emr.common.template.Tuple;
import kd.epm.epbs.business.olap.VerifyResult;
import kd.epm.epbs.common.util.RangeModel;

public interface IMDDataHandlerService {
    /**
     * Key string "issource"; implementations decide where it is used.
     */
    String ISSOURCE = "issource";
    String CURRENT = "$Cur";

    /**
     * 保存在OLAP的数据
     */
    String SAVEOLAPENUMKEY = "mdsave.ose";
    /**
     * Key for actually running the OLAP save, kept separate from SAVEOLAPENUMKEY.
     */
    String DOSAVEOLAPENUMKEY = "do.mdsave.ose";
    String VIEWSPMEMNUM = "@";
     void addSourceMeasure(SaveCommandInfo pivotCommandInfo, String model);

    /**
     * Returns the save command together with the cell set it was built from. Each tuple pairs a
     * list of strings with a cell value.
     */
    Tuple<SaveCommandInfo, CellSet> buildSaveCommandInfo(IDataAreaSetting dataArea, Set<Tuple<List<String>, Object>> tuples, ISheetManager sheetManager);

    VerifyResult save(ISheetManager sheetManager);

    /**
     * Filters the cell values of each data area, held in a multimap keyed by area.
     */
    void filterMDCellValue(ISheetManager ism, HashMultimap<IDataAreaSetting, Tuple<List<String>, Object>> cellValues);

    Map<String,Object> queryData(SelectCommandInfo queryCommandInfo);

    /**
     * Returns data for one area as a map of maps that updateCellValues can later write into the
     * sheet.
     */
    Map<String, Map<String,Object>> query(ISheetManager ism, IDataAreaSetting dataArea);

     void addSpecialQueryFilter(ISheetManager ism, SelectCommandInfo queryCommandInfo);

    SelectCommandInfo buildQueryFilter(IDataAreaSetting dataArea, ISheetManager sheetManager, String[] colMembers) ;

    //设置维度选择成员时，替换看本部、看合并按钮的成员设置
    void dealPageOrViewOrg(Domain domain);

    IOlapService getOlapService();

    ITranNumberService getTranNumberService();

    /**
     * The default does nothing. Implementations override it when the translation number service
     * needs sheet context first.
     */
    default void setCtxForTranNumberService(ISheetManager ism){};

    /**
     * The returned table is indexed by row and column.
     */
    Table<Integer, Integer, Object> updateCellValues(ISheetManager sheetManager, RangeModel range, Map<String,Map<String,Object>> dataMap, boolean loadAllData);
}
