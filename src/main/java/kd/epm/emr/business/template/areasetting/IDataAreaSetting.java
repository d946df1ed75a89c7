package kd.epm.emr.business.template.areasetting;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.epm.emr.business.template.SequenceInfo;
import kd.epm.emr.business.template.headerarea.IHeaderInfo;
import kd.epm.emr.business.template.headerarea.IHeaderObject;
import kd.epm.emr.business.template.relation.RelationAreaInfo;
import kd.epm.emr.business.template.viewpointdim.IViewPointDimensionEntry;
import kd.epm.emr.common.spread.domain.view.builder.dynamic.event.AdjustRangeEvent;
import kd.epm.emr.common.template.Tuple;
import kd.epm.emr.common.template.enums.FloatTypeEnum;
import kd.epm.epbs.common.util.RangeModel;

/**
 * A data area of a template sheet: its cells ("C3:F9"), the row headers (columns left of the area)
 * and column headers (rows above it) with the member of each header cell, the area's own viewpoint
 * members, its floats, and for a relation area the relation model and fields.
 */
public interface IDataAreaSetting {
    /**
     * An Excel-style range such as "C3:F9". Float and header offsets count from its first row and
     * column.
     */
    String getAreaRange();

    void setAreaRange(String areaRange);

    /** The area's first cell, e.g. "C3". */
    String getAreaRangeStart();

    /** The area with the cells its floats reach left of or above it. */
    String getAreaRangeWithFloat();

    /** The area's range when the report was opened: the key of the data read for it. */
    String getOriginalAreaRange();

    /**
     * This is kept apart from the area range so the data read when the report opened can still be
     * found under the old range after inserts or deletes move the area.
     */
    void setOriginalAreaRange(String originalAreaRange);

    List<String> getRowdims();

    void setRowdims(List<String> rowdims);

    List<String> getColdims();

    void setColdims(List<String> coldims);

    /** The row dimensions, then the column dimensions. */
    List<String> getRowColDims();

    /**
     * Row headers are the columns left of the area. Each holds its header objects by area row
     * offset.
     */
    List<IHeaderInfo> getRowHeaders();

    void setRowHeaders(List<IHeaderInfo> rowHeaders);

    /**
     * Column headers are the rows above the area. Each holds its header objects by area column
     * offset.
     */
    List<IHeaderInfo> getColHeaders();

    void setColHeaders(List<IHeaderInfo> colHeaders);

    List<IViewPointDimensionEntry> getAreaViewpointmembentry();

    List<IFloatInfo> getFloatInfos();

    void setFloatInfos(List<IFloatInfo> floatInfos);

    /**
     * This is which axis the area floats on. refresh works it out again from the floats.
     */
    FloatTypeEnum getFloatOnWhere();

    void setFloatOnWhere(FloatTypeEnum floatOnWhere);

    RelationAreaInfo getRelationAreaInfo();

    void setRelationAreaInfo(RelationAreaInfo relationAreaInfo);

    boolean isRelation();

    List<SequenceInfo> getSequenceInfos();

    void setSequenceInfos(List<SequenceInfo> sequenceInfos);

    /** Works out the float type again and sizes the header lists to the area. */
    void refresh();

    /**
     * Whether the area has a row float (isRow true) or a column float.
     */
    boolean hasFloat(boolean isRow);

    /** Whether the area row (column) at the offset lies in a row (column) float. */
    boolean isFloat(int offset, boolean isRow);

    /** The header cells of the float: its rows (columns) across the headers left of (above) the area. */
    RangeModel getFloatRange(IFloatInfo floatInfo, RangeModel areaRange);

    /** The data cells of each float (the float's rows or columns within the area). */
    List<RangeModel> getFloatDataRangeModels();

    /**
     * The header cells of a float: those of its floating dimensions, where members are picked
     * (first), and the others, which are locked (second).
     */
    Tuple<List<RangeModel>, List<RangeModel>> getFloatDimRanges(IFloatInfo floatInfo);

    /** The same, for the float's rows (columns) from start to end only. */
    Tuple<List<RangeModel>, List<RangeModel>> getFloatDimRanges(IFloatInfo floatInfo, int start, int end);

    /** The columns of a relation area whose field takes a dimension member (first); nothing is locked (second). */
    Tuple<List<RangeModel>, List<RangeModel>> getRelationFloatRanges();

    /** The same, for the area's rows from start to end only. */
    Tuple<List<RangeModel>, List<RangeModel>> getRelationFloatRanges(int start, int end);

    /** The header cells of each dimension header, by dimension (positions as in the header). */
    Map<String, List<IHeaderObject>> getFixMemberMap();

    /** The members the fixed (non-float) header cells of each dimension hold. */
    Map<String, Collection<IHeaderObject>> getCompleteFixMemberMap();

    /** Whether every fixed header cell of a dimension holds a member. */
    boolean isCompleteFixDim();

    /** The header member of each dimension at a cell of the area, by dimension number. */
    Map<String, IHeaderObject> getCellMember(int row, int col);

    /**
     * Applies one row or column insert or delete to the area, its header cells, floats and
     * row-number columns. A deleted area is left with its start past its end, a deleted row-number
     * column as a null in its list.
     */
    void adjustRange(AdjustRangeEvent event, boolean fromReport);

    /** The values a report read for the float member combinations, by members (kept until the next save). */
    Map<List<String>, Object> getDelFloatValues();

    /**
     * The member list becomes a map key compared by content, so it must not change after this
     * call.
     */
    void addDelFloatValue(List<String> members, Object value);
}
