package kd.epm.emr.common.spread.sheet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.function.IntPredicate;

import kd.epm.epbs.common.util.RangeModel;

/**
 * The sheet model behind a spread: the cells that hold something, by row and column (both from
 * 0), and the sheet's size. Inserting or deleting rows and columns moves the cells as the client
 * spread moves them.
 */
public class Sheet implements ISheet, Serializable {
    private static final long serialVersionUID = 1L;
    private String sheetName;
    private int maxRowCount;
    private int maxColumnCount;
    /**
     * Rows, then columns, both sorted, so getCells lists cells row by row and left to right. A row
     * map is dropped once it is empty.
     */
    private final TreeMap<Integer, TreeMap<Integer, Cell>> rows = new TreeMap<>();

    public Sheet() {
    }

    public Sheet(String sheetName, int maxRowCount, int maxColumnCount) {
        this.sheetName = sheetName;
        this.maxRowCount = maxRowCount;
        this.maxColumnCount = maxColumnCount;
    }

    @Override
    public String getSheetName() {
        return sheetName;
    }

    public void setSheetName(String sheetName) {
        this.sheetName = sheetName;
    }

    @Override
    public int getMaxRowCount() {
        return maxRowCount;
    }

    public void setMaxRowCount(int maxRowCount) {
        this.maxRowCount = maxRowCount;
    }

    @Override
    public int getMaxColumnCount() {
        return maxColumnCount;
    }

    public void setMaxColumnCount(int maxColumnCount) {
        this.maxColumnCount = maxColumnCount;
    }

    @Override
    public Cell getCell(int row, int col) {
        return getCell(row, col, true);
    }

    @Override
    public Cell getCell(int row, int col, boolean create) {
        TreeMap<Integer, Cell> cols = rows.get(row);
        Cell cell = cols == null ? null : cols.get(col);
        if (cell == null && create) {
            cell = new Cell(row, col, null);
            rows.computeIfAbsent(row, k -> new TreeMap<>()).put(col, cell);
            // A created cell widens the sheet: getCell(60, 30) on a 50 x 26 sheet makes it 61 x
            // 31.
            maxRowCount = Math.max(maxRowCount, row + 1);
            maxColumnCount = Math.max(maxColumnCount, col + 1);
        }
        return cell;
    }

    @Override
    public void iteratorCells(Consumer<Cell> consumer) {
        getCells().forEach(consumer);
    }

    @Override
    public void iteratorRangeCells(RangeModel range, Consumer<Cell> consumer) {
        iteratorRangeCells(range, true, consumer);
    }

    @Override
    public void iteratorRangeCells(RangeModel range, boolean create, Consumer<Cell> consumer) {
        // Both ends are inclusive, rows from Y and columns from X. With create true, every
        // position in the range gets a cell.
        for (int r = range.getY_start(); r <= range.getY_end(); r++) {
            for (int c = range.getX_start(); c <= range.getX_end(); c++) {
                Cell cell = getCell(r, c, create);
                if (cell != null) {
                    consumer.accept(cell);
                }
            }
        }
    }

    /** Every cell, row by row; the JSON form of the sheet. */
    public List<Cell> getCells() {
        List<Cell> cells = new ArrayList<>();
        rows.values().forEach(cols -> cells.addAll(cols.values()));
        return cells;
    }

    public void setCells(List<Cell> cells) {
        rows.clear();
        // put sets no sizes, so maxRowCount and maxColumnCount stay as they were.
        cells.forEach(this::put);
    }

    private void put(Cell cell) {
        rows.computeIfAbsent(cell.getRow(), k -> new TreeMap<>()).put(cell.getCol(), cell);
    }

    public void insertRow(int row) {
        shift(true, row, 1, c -> true);
        // The size follows whole-row and whole-column changes only; the range variants below move
        // cells without changing it.
        maxRowCount++;
    }

    /** Inserts a row below the given one. */
    public void insertRowToBottom(int row) {
        insertRow(row + 1);
    }

    public void insertColumn(int col) {
        shift(false, col, 1, r -> true);
        maxColumnCount++;
    }

    /** Inserts a column right of the given one. */
    public void insertColumnToRight(int col) {
        insertColumn(col + 1);
    }

    public void delRow(int row) {
        shift(true, row, -1, c -> true);
        // Never below 0, even on an empty sheet.
        maxRowCount = Math.max(0, maxRowCount - 1);
    }

    public void delColumn(int col) {
        shift(false, col, -1, r -> true);
        maxColumnCount = Math.max(0, maxColumnCount - 1);
    }

    /** Moves the cells of columns from..to at and below the row down by count rows. */
    public void insertRangeRows(int fromCol, int toCol, int row, int count) {
        shift(true, row, count, c -> c >= fromCol && c <= toCol);
    }

    public void insertRangeCols(int fromRow, int toRow, int col, int count) {
        shift(false, col, count, r -> r >= fromRow && r <= toRow);
    }

    /** Removes count rows from the row on within columns from..to; the cells below move up. */
    public void delRangeRows(int fromCol, int toCol, int row, int count) {
        shift(true, row, -count, c -> c >= fromCol && c <= toCol);
    }

    public void delRangeCols(int fromRow, int toRow, int col, int count) {
        shift(false, col, -count, r -> r >= fromRow && r <= toRow);
    }

    /**
     * Moves every cell at or past the position (on the row or column axis) by step, for the cells
     * whose other coordinate passes the filter. A negative step first drops the cells of the
     * removed positions.
     */
    private void shift(boolean isRow, int pos, int step, IntPredicate other) {
        // Moved cells are put back only after all of them are taken out. Otherwise a cell moving
        // into a place not yet emptied would overwrite one still to move, such as row 3 going to 4
        // while row 4 waits.
        List<Cell> moved = new ArrayList<>();
        for (Cell cell : getCells()) {
            int at = isRow ? cell.getRow() : cell.getCol();
            if (at < pos || !other.test(isRow ? cell.getCol() : cell.getRow())) {
                continue;
            }
            // getCells returns a copy, so removing from the maps here does not disturb the loop.
            rows.get(cell.getRow()).remove(cell.getCol());
            // For a delete, cells at pos up to pos - step - 1 are dropped: pos 2 with step -2
            // drops rows 2 and 3, and row 4 becomes row 2.
            if (step < 0 && at < pos - step) {
                continue;
            }
            if (isRow) {
                cell.setRow(at + step);
            } else {
                cell.setCol(at + step);
            }
            moved.add(cell);
        }
        // Rows left empty are removed, so no empty row maps remain.
        rows.values().removeIf(Map::isEmpty);
        moved.forEach(this::put);
    }
}
