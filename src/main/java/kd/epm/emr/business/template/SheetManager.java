/*
 * Holds one sheet's content for the template designer: the Sheet, the data areas laid on it, a
 * filter view and an ordered map of named user objects. The area list is the shared state: callers
 * add to it, replace in it or read it live. getFloatCellInfo walks the list in order to find which
 * area, float and header a given cell belongs to, and returns the first match. A relation area
 * answers for any cell inside its range; any other area answers only for cells in one of its
 * floats' header cells.
 */
package kd.epm.emr.business.template;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.epm.emr.business.template.areasetting.IDataAreaSetting;
import kd.epm.emr.business.template.areasetting.IFloatInfo;
import kd.epm.emr.business.template.headerarea.IHeaderInfo;
import kd.epm.emr.common.spread.domain.view.FilterView;
import kd.epm.emr.common.spread.sheet.Sheet;
import kd.epm.emr.common.template.enums.FloatTypeEnum;
import kd.epm.epbs.common.util.RangeModel;

public class SheetManager implements ISheetManager, Serializable {
    private static final long serialVersionUID = 1L;
    private Sheet sheet = new Sheet();
    /**
     * Never null, because setAreaRanges swaps a null for an empty list; getAreaRanges hands out
     * this list itself, so changes made by callers land here.
     */
    private List<IDataAreaSetting> areaRanges = new ArrayList<>();
    private Map<String, Object> userObject = new LinkedHashMap<>();
    private FilterView filterView;

    @Override
    public Sheet getSheet() {
        return sheet;
    }

    public void setSheet(Sheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public List<IDataAreaSetting> getAreaRanges() {
        return areaRanges;
    }

    @Override
    public void setAreaRanges(List<IDataAreaSetting> areaRanges) {
        this.areaRanges = areaRanges == null ? new ArrayList<>() : areaRanges;
    }

    @Override
    public void addAreaRange(IDataAreaSetting area) {
        areaRanges.add(area);
    }

    @Override
    public void replaceAreaRange(IDataAreaSetting oldArea, IDataAreaSetting newArea) {
        // indexOf finds the old area by equals; when it is not in the list, the new area is
        // appended and nothing is replaced.
        int index = areaRanges.indexOf(oldArea);
        if (index >= 0) {
            areaRanges.set(index, newArea);
        } else {
            areaRanges.add(newArea);
        }
    }

    @Override
    public boolean hasAreaRange() {
        return !areaRanges.isEmpty();
    }

    @Override
    public boolean hasFloatAreaRange() {
        // An area counts when it is a relation area or has at least one float.
        return areaRanges.stream().anyMatch(a -> a.isRelation() || !a.getFloatInfos().isEmpty());
    }

    @Override
    public FloatCellInfo getFloatCellInfo(int row, int col) {
        for (IDataAreaSetting area : areaRanges) {
            RangeModel range = new RangeModel(area.getAreaRange());
            if (area.isRelation()) {
                if (range.checkIsInArea(row, col)) {
                    // The column's offset inside the area picks the relation field, e.g. column 7
                    // in an area starting at column 5 gives offset 2.
                    return relationCellInfo(row, col, area, col - range.getX_start());
                }
                continue;
            }
            for (IFloatInfo f : area.getFloatInfos()) {
                RangeModel floatRange = area.getFloatRange(f, range);
                boolean isRow = f.getFloatType() == FloatTypeEnum.ROW;
                List<IHeaderInfo> headers = isRow ? area.getRowHeaders() : area.getColHeaders();
                // Index into the headers that sit before the area on the other axis: for a row
                // float with x_start 5 and two row headers, the header columns are 3 and 4, so
                // column 4 gives index 1.
                int headerIndex = isRow ? col - (range.getX_start() - headers.size()) : row - (range.getY_start() - headers.size());
                // Only the row (row float) or the column (column float) is tested against the
                // float range; the other coordinate is checked through headerIndex.
                boolean inFloat = isRow ? floatRange.isRowInArea(row) : floatRange.isColInArea(col);
                if (inFloat && headerIndex >= 0 && headerIndex < headers.size() && headers.get(headerIndex).isDimension()) {
                    IHeaderInfo header = headers.get(headerIndex);
                    // Header objects are kept per row or column of the area, so the offset is
                    // counted from the area's start, not from the float's.
                    int offset = isRow ? row - range.getY_start() : col - range.getX_start();
                    return new FloatCellInfo(row, col, area, f, header.getNumber(), null, header.getHeaderObjects().get(offset));
                }
            }
        }
        // No area, float or dimension header covers the cell.
        return null;
    }

    private static FloatCellInfo relationCellInfo(int row, int col, IDataAreaSetting area, int colOffset) {
        List<String> cols = area.getRelationAreaInfo().getCols();
        // An offset past the relation's fields gives no field; then no header number equals it
        // either, so both numbers stay null.
        String fieldNum = colOffset < cols.size() ? cols.get(colOffset) : null;
        // The dimension is the reference dimension of the first column header that carries the
        // field's number.
        String dimNum = area.getColHeaders().stream().filter(h -> h.getNumber().equals(fieldNum)).findFirst()
                .map(IHeaderInfo::getRefDimension).orElse(null);
        return new FloatCellInfo(row, col, area, null, dimNum, fieldNum, null);
    }

    @Override
    public FilterView getFilterView() {
        return filterView;
    }

    @Override
    public void setFilterView(FilterView filterView) {
        this.filterView = filterView;
    }

    @Override
    public Object getUserObject(String key) {
        return userObject.get(key);
    }

    public Map<String, Object> getUserObject() {
        return userObject;
    }

    public void setUserObject(Map<String, Object> userObject) {
        // The given map is copied, keeping its order, so later changes to it do not reach the
        // manager.
        this.userObject = new LinkedHashMap<>(userObject);
    }
}
