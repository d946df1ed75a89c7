package kd.epm.emr.common.spread.domain.view;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.epm.epbs.common.util.RangeModel;

/**
 * The cells selected in a spread: the focus range from start to end (rows and columns from 0), the
 * spread's key, and every selected range as the client reports it ({row, col, rowCount, colCount}).
 */
public class SpreadSelector implements Serializable {
    private static final long serialVersionUID = 1L;
    private final int startRow;
    private final int startCol;
    private final int endRow;
    private final int endCol;
    private final String source;
    /**
     * Never null, because setSelections turns null into an empty list.
     */
    private List<Map<String, Integer>> selections = new ArrayList<>();

    public SpreadSelector(int startRow, int startCol, int endRow, int endCol) {
        // No source is given, so getSource returns null.
        this(startRow, startCol, endRow, endCol, null);
    }

    public SpreadSelector(int startRow, int startCol, int endRow, int endCol, String source) {
        this.startRow = startRow;
        this.startCol = startCol;
        this.endRow = endRow;
        this.endCol = endCol;
        this.source = source;
    }

    public int getStartRow() {
        return startRow;
    }

    public int getStartCol() {
        return startCol;
    }

    public int getEndRow() {
        return endRow;
    }

    public int getEndCol() {
        return endCol;
    }

    public String getSource() {
        return source;
    }

    public void setSelections(List<Map<String, Integer>> selections) {
        this.selections = selections == null ? new ArrayList<>() : selections;
    }

    /** The focus range, e.g. "B2:C4". */
    public String getRect() {
        // RangeModel takes the column first. Rows 1 to 3 and columns 1 to 2 give "B2:C4".
        return new RangeModel(startCol, startRow, endCol, endRow).getAreaRangeStr();
    }

    public boolean isMultiSelectCells() {
        // More than one range, or one range larger than a single cell, counts as many cells.
        return selections.size() > 1 || startRow != endRow || startCol != endCol;
    }
}
