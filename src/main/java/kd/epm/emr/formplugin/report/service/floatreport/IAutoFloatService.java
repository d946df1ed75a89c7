package kd.epm.emr.formplugin.report.service.floatreport;

import java.util.List;
import java.util.Map;

import kd.epm.emr.business.template.areasetting.IDataAreaSetting;
import kd.epm.emr.business.template.areasetting.IFloatInfo;
import kd.epm.epbs.business.olap.bean.Row;
import kd.epm.epbs.business.relation.model.RdResultSet;

/**
 * Expands float areas automatically from the data found.
 */
public interface IAutoFloatService {

    /**
     * Same "@" separator as the other report services; keep them in step.
     */
    String VIEWSPMEMNUM = "@";

    /**
     * 自动扩展
     */
    void autoFloat();


    /**
     *
     * 扩展关系区域
     * @param dataArea
     * @param oldValueMap
     */
    void autoFloatRelationDataArea(IDataAreaSetting dataArea, Map<String, RdResultSet> oldValueMap);

    /**
     * Filters rows against the fixed members set for the area.
     */
    List<Row> specialFilterRows(List<Row> rows, List<String> fixedMembers);

    /**
     * Refreshes the area's property values after a float to the given row and column counts.
     */
    void refreshPropertyValue(IDataAreaSetting dataArea, IFloatInfo floatinfo, int rowsize, int columnSize);

}
