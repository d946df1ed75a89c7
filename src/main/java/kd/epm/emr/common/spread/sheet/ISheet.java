package kd.epm.emr.common.spread.sheet;

import java.util.function.Consumer;

import kd.epm.epbs.common.util.RangeModel;

public interface ISheet {
    String getSheetName();

    /**
     * Sheet implements this as getCell(row, col, true), so a missing cell is created and may grow
     * the sheet.
     */
    Cell getCell(int row, int col);

    /** The cell at the position; a missing one is created only when create is true. */
    Cell getCell(int row, int col, boolean create);

    void iteratorCells(Consumer<Cell> consumer);

    /**
     * Sheet passes create as true here, so every position in the range gets a cell.
     */
    void iteratorRangeCells(RangeModel range, Consumer<Cell> consumer);

    /** With create false only the cells that exist in the range are visited. */
    void iteratorRangeCells(RangeModel range, boolean create, Consumer<Cell> consumer);

    int getMaxRowCount();

    int getMaxColumnCount();
}
