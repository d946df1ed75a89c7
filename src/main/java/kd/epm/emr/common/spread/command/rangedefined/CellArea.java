/*
 * Describes a rectangular block of spread cells by its top-left position and size. It can be built
 * directly or parsed from a range string. It can be broken into single-cell areas or value-less
 * cells, or printed back as a range.
 */
package kd.epm.emr.common.spread.command.rangedefined;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.epm.epbs.common.util.ICell;
import kd.epm.epbs.common.util.RangeModel;

/** A block of cells: first row and column (from 0) and its row and column counts. */
public class CellArea implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * r is the first row, c the first column, rc the row count and cc the column count.
     */
    private int r;
    private int c;
    private int rc;
    private int cc;

    public CellArea(int r, int c, int rc, int cc) {
        this.r = r;
        this.c = c;
        this.rc = rc;
        this.cc = cc;
    }

    /** From a range such as "B2:D5". */
    public CellArea(String range) {
        // In RangeModel y is the row and x is the column, so "B2:D5" gives r=1, c=1, rc=4, cc=3.
        RangeModel model = new RangeModel(range);
        this.r = model.getY_start();
        this.c = model.getX_start();
        this.rc = model.getRowSize();
        this.cc = model.getColSize();
    }

    public int getR() {
        return r;
    }

    public void setR(int r) {
        this.r = r;
    }

    public int getC() {
        return c;
    }

    public void setC(int c) {
        this.c = c;
    }

    public int getRc() {
        return rc;
    }

    public void setRc(int rc) {
        this.rc = rc;
    }

    public int getCc() {
        return cc;
    }

    public void setCc(int cc) {
        this.cc = cc;
    }

    /** One area per cell, row by row. */
    public List<CellArea> split() {
        List<CellArea> cells = new ArrayList<>();
        // Goes row by row: r=1, c=2, rc=2, cc=2 yields (1,2), (1,3), (2,2), (2,3). A zero or
        // negative count gives an empty list.
        for (int i = 0; i < rc; i++) {
            for (int j = 0; j < cc; j++) {
                cells.add(new CellArea(r + i, c + j, 1, 1));
            }
        }
        return cells;
    }

    /** Every cell of the area, without a value. */
    public List<ICell> splitToCells() {
        List<ICell> cells = new ArrayList<>();
        split().forEach(a -> cells.add(new OneCell(a.r, a.c)));
        return cells;
    }

    @Override
    public String toString() {
        // RangeModel takes the column first. The end is the start plus the count minus one, so
        // r=1, c=1, rc=4, cc=3 ends at column 3, row 4.
        return new RangeModel(c, r, c + cc - 1, r + rc - 1).getAreaRangeStr();
    }
}
