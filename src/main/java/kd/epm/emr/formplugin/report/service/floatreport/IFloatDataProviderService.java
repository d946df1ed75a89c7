package kd.epm.emr.formplugin.report.service.floatreport;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.emr.business.template.ISheetManager;
import kd.epm.emr.business.template.areasetting.IDataAreaSetting;
import kd.epm.emr.business.template.areasetting.IFloatInfo;
import kd.epm.emr.business.template.service.IOlapService;
import kd.epm.emr.business.template.service.ITranNumberService;
import kd.epm.emr.formplugin.report.cache.DataTypeCacheInfo;
import kd.epm.epbs.business.olap.SQLBuilder;
import kd.epm.epbs.business.olap.bean.IMDResultSet;
import kd.epm.epbs.business.olap.bean.IOlapResultSet;
import kd.epm.epbs.business.olap.bean.MDResultSet;
import kd.epm.epbs.business.olap.bean.MDResultSetReader;
import kd.epm.epbs.business.olap.bean.Row;
import kd.epm.epbs.business.relation.model.RdResultSet;
import kd.epm.epbs.common.model.IDimensionMember;

/**
 * 浮动区域的数据提供者，负责给出一个区域里，浮动后的数据
 */
public interface IFloatDataProviderService extends IOlapResultSet {
    /**
     * Key naming a float area.
     */
    String FLOATAREA = "floatarea";
    /**
     * Key for auto-float; the "autoflaot" spelling is part of the stored value and must be kept.
     */
    String AUTOFLAOT_KEY = "autoflaot_key";
    /**
     * Same "@" separator used in viewpoint member numbers by the other services.
     */
    String VIEWSPMEMNUM = "@";

    /**
     * 查询报表的多维数据读取器
     * @param sheetManager
     * @return
     */
    Map<String, MDResultSetReader> queryMDResultSetReaderForReport(ISheetManager sheetManager);

    /**
     * 查询报表的多维数据
     * @param sheetManager
     * @return
     */
    Map<String, MDResultSet> queryMDResultSetForReport(ISheetManager sheetManager);


    /**
     * 构创建浮动区域的查询命令
     * @param areaSetting
     * @param sqlBuilder
     */
    void addFixMemberFilter(IDataAreaSetting areaSetting, SQLBuilder sqlBuilder);

    /**
     * 构建浮动信息带出的筛选
     * @param sqlBuilder
     * @param floatInfo
     */
    void addFilterFromFloatInfo(SQLBuilder sqlBuilder, IFloatInfo floatInfo);

    /**
     * 增对浮动区域里，不入库数据，按照滚动期间虚构数据
     * @param viewpoint
     * @param valueMember
     * @param setMemberNums
     */
    void addMemberNums(String viewpoint, IDimensionMember valueMember, Set<String> setMemberNums);

    /**
     * 构建知识块结构里，浮动区域的筛选
     * 浮动区域的数据在单据里面浮动乱序
     * 浮动区域的数据，只查询入库过的数据
     * @param regionSetting
     * @param sqlBuilder
     */
    void addAreaViewpointFilter(IDataAreaSetting regionSetting, SQLBuilder sqlBuilder);
    /**
     * 增加基于特殊逻辑的过滤条件
     * @param sqlBuilder
     * @param sheetManager
     */
    void addSpecialLogicFilter(SQLBuilder sqlBuilder, ISheetManager sheetManager);

    /**
     * 获取浮动结构信息
     * @param sqlBuilder
     * @param floatInfo
     * @param autoFloat
     * @return
     */
    IMDResultSet getVirtualFloatData(SQLBuilder sqlBuilder, IFloatInfo floatInfo, boolean autoFloat);

    /**
     * OLAP service that the provider queries through.
     */
    IOlapService getOlapService();

    /**
     * Service that the provider uses for tran-number handling.
     */
    ITranNumberService getTranNumberService();

    /**
     * 查询出需要展示的行
     * @param sheetManager
     * @param resultSetMap
     * @param area
     * @param floatInfo
     * @param cacheInfos
     * @return
     */
    List<Row> getResultRowByFloatArea(ISheetManager sheetManager, Map<String, MDResultSet> resultSetMap, IDataAreaSetting area, IFloatInfo floatInfo, Map<String, DataTypeCacheInfo> cacheInfos);

    /**
     * Returns whether a row passes the data-type filter, using cached data-type info per key.
     */
    boolean filterRowByDataType(Row m_row, IDataAreaSetting area, IFloatInfo floatInfo, Map<String, DataTypeCacheInfo> cacheInfos);

    /**
     * Orders the virtual float rows by the area's sort setting.
     */
    List<Row> sortRowsBySortSetting(List<Row> virtualRows, IDataAreaSetting area, IFloatInfo floatInfo);

    /**
     * 设计器里设置了固定行，这里要把固定行筛选出来
     * @param rows
     * @return
     */
    List<Row> filterByFixMembers(List<Row> rows, IDataAreaSetting area,IFloatInfo floatInfo);

    /**
     * 查询关系数据
     * @param sheetManager
     * @return
     */
    Map<String, RdResultSet> queryRelationData(ISheetManager sheetManager);
}
