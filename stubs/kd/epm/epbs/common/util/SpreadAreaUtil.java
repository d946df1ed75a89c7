// Replacement for the base module's range helper: the column letters or row numbers a range spans.
package kd.epm.epbs.common.util;

import java.util.ArrayList;
import java.util.List;

public final class SpreadAreaUtil {
    private SpreadAreaUtil() {
    }

    /** The columns of the range, e.g. "B2:D3" gives [B, C, D]; null for a missing range. */
    public static List<String> getCol(String range) {
        return getCol(range, false);
    }

    /** With isIndex, the columns as indexes from 0 ("1", "2", "3"). */
    public static List<String> getCol(String range, boolean isIndex) {
        if (range == null) {
            return null;
        }
        RangeModel model = new RangeModel(range);
        List<String> cols = new ArrayList<>();
        for (int x = model.getX_start(); x <= model.getX_end(); x++) {
            cols.add(isIndex ? String.valueOf(x) : ExcelUtils.colName(x));
        }
        return cols;
    }

    /** The rows of the range as numbers from 1, e.g. "B2:D3" gives [2, 3]; null for a missing range. */
    public static List<String> getRow(String range) {
        return getRow(range, false);
    }

    /** With isIndex, the rows as indexes from 0. */
    public static List<String> getRow(String range, boolean isIndex) {
        if (range == null) {
            return null;
        }
        RangeModel model = new RangeModel(range);
        List<String> rows = new ArrayList<>();
        for (int y = model.getY_start(); y <= model.getY_end(); y++) {
            rows.add(String.valueOf(isIndex ? y : y + 1));
        }
        return rows;
    }

    /** Whether the range lies within the area. */
    public static boolean isInArea(String range, String area) {
        RangeModel r = new RangeModel(range);
        RangeModel a = new RangeModel(area);
        return a.checkIsInArea(r.getY_start(), r.getX_start()) && a.checkIsInArea(r.getY_end(), r.getX_end());
    }
}
