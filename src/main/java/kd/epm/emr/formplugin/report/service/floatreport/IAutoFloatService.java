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
     * @param relationDataMap
     */
    void autoFloatRelationDataArea(IDataAreaSetting dataArea, Map<String, RdResultSet> relationDataMap);

    /**
     * Hook for subclasses to filter the float rows, given the float dimension numbers.
     */
    List<Row> specialFilterRows(List<Row> rows, List<String> floatDims);

    /**
     * Refreshes the area's property values for the float slots from sOffset to eOffset.
     */
    void refreshPropertyValue(IDataAreaSetting dataArea, IFloatInfo floatinfo, int sOffset, int eOffset);

}
