/*
 * A single cell position with an optional value, passed as an ICell wherever cell values are sent.
 * Row and column are fixed, while the value may change.
 */
package kd.epm.emr.common.spread.command.rangedefined;

import java.io.Serializable;

import kd.epm.epbs.common.util.ICell;

/** A cell and the value to show in it. */
public class OneCell implements ICell, Serializable {
    private static final long serialVersionUID = 1L;
    private final int row;
    private final int col;
    /**
     * Null when built with the two-argument constructor, as splitToCells does.
     */
    private Object value;

    public OneCell(int row, int col) {
        this(row, col, null);
    }

    public OneCell(int row, int col, Object value) {
        this.row = row;
        this.col = col;
        this.value = value;
    }

    @Override
    public int getRow() {
        return row;
    }

    @Override
    public int getCol() {
        return col;
    }

    @Override
    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
