package kd.epm.emr.common.spread.control;

import java.util.List;

import kd.epm.emr.common.spread.command.rangedefined.CellArea;
import kd.epm.emr.common.spread.command.rangedefined.ContextMenuItemsEnum;
import kd.epm.emr.common.spread.command.rangedefined.ToolBarItemsEnum;
import kd.epm.emr.common.spread.command.rangedefined.WorkbookOptions;
import kd.epm.emr.common.spread.command.style.AreasStyle;
import kd.epm.epbs.common.util.ICell;

/** The commands a form sends to one of its client spreads. */
public interface ISpreadContainer {
    /** Asks the client for the spread's JSON; it comes back to the plug-in method named tag. */
    void getSpreadJson(String tag);

    void rebuildSpread(String spreadJson);

    /**
     * Locks the items in lock and unlocks the items in unlock, in one call.
     */
    void lockToolbarItems(List<ToolBarItemsEnum> lock, List<ToolBarItemsEnum> unlock);

    void closeToolbar();

    void hideContextMenuItems(List<ContextMenuItemsEnum> hide, List<ContextMenuItemsEnum> show);

    void setToolbarExpandBtnVisible(Boolean visible);

    void setStatusBarVisible(Boolean visible);

    void setWorkbookOptions(WorkbookOptions options);

    /**
     * Each cell's value is written at its row and column. Null values are sent as they are.
     */
    void updateCellValue2(List<? extends ICell> cells);

    void setSelections(CellArea area);

    void lockCells(List<CellArea> areas);

    void unlockCells(List<CellArea> areas);

    void setCellStyle(List<AreasStyle> styles);

    /** Makes the cells member-picker (F7) cells, or plain cells again. */
    void setFListCellArea(List<CellArea> areas, boolean isF7, boolean multiSelect);

    void setSheetDefaults(int rowHeight, int colWidth, int sheetIndex);

    /**
     * Gives every listed row the same height. setColumnsWidth works the same way for widths.
     */
    void setRowsHeight(List<Integer> rows, Integer height);

    void setColumnsWidth(List<Integer> cols, Integer width);

    /** Keeps the other spreads in step with this one (scrolling, sizes, selection). */
    void syncSpreads(List<String> spreadKeys, Object options, boolean sync);
}
