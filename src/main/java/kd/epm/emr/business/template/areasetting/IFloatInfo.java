package kd.epm.emr.business.template.areasetting;

import java.util.List;
import java.util.Map;

import kd.epm.emr.business.template.arearangedim.IRowColDimensionEntry;
import kd.epm.emr.business.template.dimension.SortDiminfo;
import kd.epm.emr.business.template.partition.IRowColPartition;
import kd.epm.emr.common.template.enums.FloatTypeEnum;

/**
 * One float of a data area. A row float spans the area rows Row_offset..RowEnd_offset (offsets
 * from the area's first row; the column offsets stay -1), a column float the area columns
 * Col_offset..ColEnd_offset. Float_offset moves the float's start left of (above) the header
 * cells: 0 starts it at the first header column (row).
 */
public interface IFloatInfo {
    /**
     * This is counted from the area's first row, and the end is included. In area C3:F9, offsets 2
     * to 4 cover sheet rows 5 to 7.
     */
    int getRow_offset();

    void setRow_offset(int offset);

    int getRowEnd_offset();

    void setRowEnd_offset(int offset);

    int getCol_offset();

    void setCol_offset(int offset);

    int getColEnd_offset();

    void setColEnd_offset(int offset);

    int getFloat_offset();

    void setFloat_offset(int offset);

    IRowColPartition getPartition();

    void setPartition(IRowColPartition partition);

    List<SortDiminfo> getSortDimInfos();

    void setSortDimInfos(List<SortDiminfo> sortDimInfos);

    String getMemberDisplay();

    void setMemberDisplay(String memberDisplay);

    /** A FloatExpandTypeEnum number. */
    String getExpandType();

    void setExpandType(String expandType);

    /** The float's range when the report was opened: the key of the data read for it. */
    String getOriginalRange();

    /**
     * This is kept apart from the offsets so the data read when the report opened can still be
     * found after the float moves.
     */
    void setOriginalRange(String originalRange);

    FloatTypeEnum getFloatType();

    /** The float dimensions of the partition, or (onlyFloat false) all of its dimensions. */
    List<String> getDims(boolean onlyFloat);

    /** The float's dimension entries by dimension number. */
    Map<String, IRowColDimensionEntry> groupFloatDimSetting();
}
