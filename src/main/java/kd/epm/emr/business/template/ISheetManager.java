package kd.epm.emr.business.template;

import java.util.List;

import kd.epm.emr.business.template.areasetting.IDataAreaSetting;
import kd.epm.emr.common.spread.domain.view.FilterView;
import kd.epm.emr.common.spread.sheet.ISheet;

/** One sheet of a template or report: the sheet model and its data areas. */
public interface ISheetManager {
    /**
     * Its sheet name is the key under which multi-sheet models hold this sheet's model.
     */
    ISheet getSheet();

    /** The live list of data areas. */
    List<IDataAreaSetting> getAreaRanges();

    void setAreaRanges(List<IDataAreaSetting> areaRanges);

    void addAreaRange(IDataAreaSetting area);

    /** Puts the new area in the place of the old one. */
    void replaceAreaRange(IDataAreaSetting oldArea, IDataAreaSetting newArea);

    boolean hasAreaRange();

    /**
     * Whether some data area holds a float.
     */
    boolean hasFloatAreaRange();

    /** The float (or relation) cell at the position, or null. */
    FloatCellInfo getFloatCellInfo(int row, int col);

    /** The members a report reads for (null on a template). */
    FilterView getFilterView();

    void setFilterView(FilterView filterView);

    Object getUserObject(String key);
}
