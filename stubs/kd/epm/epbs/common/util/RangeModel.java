// Replacement for the base module's cell range ("A1:C4"): x is the column, y the row, both from 0.
package kd.epm.epbs.common.util;

import java.io.Serializable;

public class RangeModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private int x_start;
    private int y_start;
    private int x_end;
    private int y_end;

    public RangeModel(String range) {
        String[] parts = range.split(":");
        Point start = ExcelUtils.pos2Point(parts[0]);
        Point end = parts.length > 1 ? ExcelUtils.pos2Point(parts[1]) : start;
        this.x_start = start.x;
        this.y_start = start.y;
        this.x_end = end.x;
        this.y_end = end.y;
    }

    public RangeModel(int xStart, int yStart, int xEnd, int yEnd) {
        this.x_start = xStart;
        this.y_start = yStart;
        this.x_end = xEnd;
        this.y_end = yEnd;
    }

    public int getX_start() {
        return x_start;
    }

    public int getX_end() {
        return x_end;
    }

    public int getY_start() {
        return y_start;
    }

    public int getY_end() {
        return y_end;
    }

    public Integer getRowSize() {
        return y_end - y_start + 1;
    }

    public Integer getColSize() {
        return x_end - x_start + 1;
    }

    public boolean isRowInArea(int row) {
        return row >= y_start && row <= y_end;
    }

    public boolean isColInArea(int col) {
        return col >= x_start && col <= x_end;
    }

    public boolean checkIsInArea(int row, int col) {
        return isRowInArea(row) && isColInArea(col);
    }

    public String getAreaRangeStr() {
        return ExcelUtils.xy2Pos(x_start, y_start) + ":" + ExcelUtils.xy2Pos(x_end, y_end);
    }

    @Override
    public String toString() {
        return getAreaRangeStr();
    }
}
