/*
 * Sends spread commands from the server form to one client spread control. Each method calls
 * invokeControlMethod on the view's IClientViewProxy under the spread's key. Most methods pass
 * their arguments through unchanged. Value updates and row or column sizes are first reshaped into
 * maps keyed by SpreadProperties constants. Apart from the view and key nothing is stored, so each
 * call is one separate client command.
 */
package kd.epm.emr.common.spread.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.epm.emr.common.spread.command.rangedefined.CellArea;
import kd.epm.emr.common.spread.command.rangedefined.ContextMenuItemsEnum;
import kd.epm.emr.common.spread.command.rangedefined.ToolBarItemsEnum;
import kd.epm.emr.common.spread.command.rangedefined.WorkbookOptions;
import kd.epm.emr.common.spread.command.style.AreasStyle;
import kd.epm.emr.common.spread.domain.view.js.SpreadProperties.LockCellMethod;
import kd.epm.emr.common.spread.domain.view.js.SpreadProperties.SetCellStyleMethod;
import kd.epm.emr.common.spread.domain.view.js.SpreadProperties.SetColumnsWidthMethod;
import kd.epm.emr.common.spread.domain.view.js.SpreadProperties.SetRowsHeightMethod;
import kd.epm.emr.common.spread.domain.view.js.SpreadProperties.UnlockCellMethod;
import kd.epm.emr.common.spread.domain.view.js.SpreadProperties.UpdataValueMethod;
import kd.epm.epbs.common.util.ICell;

/**
 * Sends each command to the spread of the key through the view's client proxy, in the same client
 * methods and argument forms as the plug-ins' own calls (SpreadProperties).
 */
public class SpreadContainer implements ISpreadContainer {
    /**
     * The form whose client proxy carries the commands.
     */
    private final IFormView view;
    /**
     * The control key that names the target spread within that form.
     */
    private final String key;

    public SpreadContainer(IFormView view, String key) {
        this.view = view;
        this.key = key;
    }

    /**
     * Looks up the proxy service on each call instead of holding it. The varargs become the client
     * method's arguments, in order.
     */
    private void invoke(String method, Object... args) {
        view.getService(IClientViewProxy.class).invokeControlMethod(key, method, args);
    }

    @Override
    public void getSpreadJson(String tag) {
        invoke("getSpreadJson", tag);
    }

    @Override
    public void rebuildSpread(String spreadJson) {
        invoke("rebuildSpread", spreadJson);
    }

    @Override
    public void lockToolbarItems(List<ToolBarItemsEnum> lock, List<ToolBarItemsEnum> unlock) {
        invoke("lockToolbarItems", lock, unlock);
    }

    @Override
    public void closeToolbar() {
        invoke("closeToolbar");
    }

    @Override
    public void hideContextMenuItems(List<ContextMenuItemsEnum> hide, List<ContextMenuItemsEnum> show) {
        invoke("hideContextMenuItems", hide, show);
    }

    @Override
    public void setToolbarExpandBtnVisible(Boolean visible) {
        invoke("setToolbarExpandBtnVisible", visible);
    }

    @Override
    public void setStatusBarVisible(Boolean visible) {
        invoke("setStatusBarVisible", visible);
    }

    @Override
    public void setWorkbookOptions(WorkbookOptions options) {
        // Sends only the option map, not the WorkbookOptions wrapper. A null options throws
        // NullPointerException here.
        invoke("setWorkbookOptions", options.getOptions());
    }

    @Override
    public void updateCellValue2(List<? extends ICell> cells) {
        // Each cell becomes a map of row, column and value under the update method's keys, e.g.
        // cell (2,3) holding 10 gives {R:2, C:3, V:10}. The list keeps the input order. An empty
        // list still sends an update with no entries, and a null list throws NullPointerException.
        List<Map<String, Object>> values = new ArrayList<>(cells.size());
        for (ICell cell : cells) {
            Map<String, Object> value = new LinkedHashMap<>();
            value.put(UpdataValueMethod.R.k(), cell.getRow());
            value.put(UpdataValueMethod.C.k(), cell.getCol());
            value.put(UpdataValueMethod.V.k(), cell.getValue());
            values.add(value);
        }
        invoke(UpdataValueMethod.UPDATAVALUE.k(), values);
    }

    @Override
    public void setSelections(CellArea area) {
        // The CellArea object itself is the argument, carrying r, c, rc and cc.
        invoke("setSelections", area);
    }

    @Override
    public void lockCells(List<CellArea> areas) {
        // Lock and unlock take the same list of areas, so an area locked here is released by
        // passing an equal area to unlockCells.
        invoke(LockCellMethod.LOACKCELL.k(), areas);
    }

    @Override
    public void unlockCells(List<CellArea> areas) {
        invoke(UnlockCellMethod.UNLOACKCELL.k(), areas);
    }

    @Override
    public void setCellStyle(List<AreasStyle> styles) {
        invoke(SetCellStyleMethod.SETCELLSTYLE.k(), styles);
    }

    @Override
    public void setFListCellArea(List<CellArea> areas, boolean isF7, boolean multiSelect) {
        // The two flags travel as separate arguments after the areas.
        invoke("setFListCellArea", areas, isF7, multiSelect);
    }

    @Override
    public void setSheetDefaults(int rowHeight, int colWidth, int sheetIndex) {
        invoke("setSheetDefaults", rowHeight, colWidth, sheetIndex);
    }

    @Override
    public void setRowsHeight(List<Integer> rows, Integer height) {
        // The rows and the single height go together in one map, so every listed row gets the same
        // height; e.g. rows [0,2] with height 30 gives {INDEX:[0,2], NUM:30}.
        invoke(SetRowsHeightMethod.SETROWSHEIGHT.k(), indexAndNum(rows, height));
    }

    @Override
    public void setColumnsWidth(List<Integer> cols, Integer width) {
        invoke(SetColumnsWidthMethod.SETCOLUMNSWIDTH.k(), indexAndNum(cols, width));
    }

    /** The rows or columns and their one size, as the client's size methods take them. */
    private static Map<String, Object> indexAndNum(List<Integer> indexes, Integer num) {
        // Both size methods share the INDEX and NUM keys of SetColumnsWidthMethod, so row heights
        // use them too.
        Map<String, Object> sizes = new LinkedHashMap<>();
        sizes.put(SetColumnsWidthMethod.INDEX.k(), indexes);
        sizes.put(SetColumnsWidthMethod.NUM.k(), num);
        return sizes;
    }

    @Override
    public void syncSpreads(List<String> spreadKeys, Object options, boolean sync) {
        invoke("syncSpreads", spreadKeys, options, sync);
    }
}
