package kd.epm.emr.business.template;

import java.util.List;
import java.util.stream.Collectors;

import kd.epm.emr.business.template.areasetting.IDataAreaSetting;
import kd.epm.emr.business.template.areasetting.IFloatInfo;
import kd.epm.emr.business.template.headerarea.IHeaderInfo;
import kd.epm.emr.common.template.enums.FloatTypeEnum;
import kd.epm.epbs.common.util.RangeModel;

/**
 * A float's positions worked out once. "Float axis" is rows for a row float, columns for a column
 * float; "other axis" the other one. Sheet positions: start..end (the float), DStart (the area's
 * first row or column, where header slot 0 lies), otherStart..otherEnd (the area's data on the
 * other axis), otherFStart (the first header column or row). Slots: SOffset..EOffset.
 */
public class QuickFloatBean {
    /**
     * Every getter picks rows (y) or columns (x) by this flag; for a row float the float axis is
     * y.
     */
    private final boolean rowFloat;
    private final RangeModel floatRange;
    private final RangeModel areaRange;
    private final IFloatInfo floatInfo;
    private final List<IHeaderInfo> headerInfos;

    public QuickFloatBean(IDataAreaSetting area, IFloatInfo floatInfo) {
        this.floatInfo = floatInfo;
        this.rowFloat = floatInfo.getFloatType() == FloatTypeEnum.ROW;
        this.areaRange = new RangeModel(area.getAreaRange());
        // Worked out once at construction, so later changes to the area are not seen.
        this.floatRange = area.getFloatRange(floatInfo, areaRange);
        this.headerInfos = rowFloat ? area.getRowHeaders() : area.getColHeaders();
    }

    public boolean isRowFloat() {
        return rowFloat;
    }

    public int getStart() {
        return rowFloat ? floatRange.getY_start() : floatRange.getX_start();
    }

    public int getEnd() {
        return rowFloat ? floatRange.getY_end() : floatRange.getX_end();
    }

    public int getDStart() {
        return rowFloat ? areaRange.getY_start() : areaRange.getX_start();
    }

    public int getSOffset() {
        return rowFloat ? floatInfo.getRow_offset() : floatInfo.getCol_offset();
    }

    public int getEOffset() {
        return rowFloat ? floatInfo.getRowEnd_offset() : floatInfo.getColEnd_offset();
    }

    public int getOtherStart() {
        return rowFloat ? areaRange.getX_start() : areaRange.getY_start();
    }

    public int getOtherEnd() {
        return rowFloat ? areaRange.getX_end() : areaRange.getY_end();
    }

    public int getOtherFStart() {
        // Headers sit just before the data: with data from column 5 and 2 headers, the first
        // header is at 3.
        return getOtherStart() - headerInfos.size();
    }

    /** The float's size now. */
    public int getfSize() {
        // Offsets are inclusive, so 2..4 gives 3.
        return getEOffset() - getSOffset() + 1;
    }

    /** The float's size when the report was opened (its size now when that is not known). */
    public int getOriFSize() {
        // Without an original range, the current size stands in.
        if (floatInfo.getOriginalRange() == null) {
            return getfSize();
        }
        RangeModel original = new RangeModel(floatInfo.getOriginalRange());
        // Counts rows for a row float and columns for a column float.
        return rowFloat ? original.getRowSize() : original.getColSize();
    }

    public RangeModel getFloatRange() {
        return floatRange;
    }

    /** The float's data cells: its rows (columns) within the area. */
    public RangeModel getFloatDataRange() {
        // The area's full span on the other axis with the float's span on the float axis.
        // RangeModel takes x start, y start, x end, y end.
        return rowFloat ? new RangeModel(areaRange.getX_start(), floatRange.getY_start(), areaRange.getX_end(), floatRange.getY_end())
                : new RangeModel(floatRange.getX_start(), areaRange.getY_start(), floatRange.getX_end(), areaRange.getY_end());
    }

    public List<IHeaderInfo> getHeaderInfos() {
        return headerInfos;
    }

    /** The dimensions of the float axis's headers. */
    public List<String> getDimNums() {
        // Non-dimension headers are left out, so indexes here need not match header slots.
        return headerInfos.stream().filter(IHeaderInfo::isDimension).map(IHeaderInfo::getNumber).collect(Collectors.toList());
    }
}
