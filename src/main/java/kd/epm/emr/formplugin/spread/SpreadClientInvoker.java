/*
 * Static helpers that turn a server-side call into one client method of a spread control. Each one
 * picks the method name, either as a literal or from a SpreadProperties key, and passes it with
 * the caller's argument to the view's client proxy for the given control key. No state is kept, so
 * every call names its view and key again. All of them except registShortcutKey go through invoke,
 * which sends exactly one argument.
 */
package kd.epm.emr.formplugin.spread;

import java.util.List;
import java.util.Map;

import kd.bos.form.IClientViewProxy;
import kd.epm.emr.common.spread.domain.view.js.SpreadProperties;
import kd.epm.emr.common.spread.model.StatusBarModel;

/**
 * Sends one method of the client spread with its argument: each call goes to the spread control
 * of the key through the view's client proxy.
 */
public class SpreadClientInvoker {
    /**
     * Shared path for the one-argument methods; the argument is handed over as one value, whether
     * it is a string, list, map or other object.
     */
    private static void invoke(IClientViewProxy view, String spreadKey, String method, Object arg) {
        view.invokeControlMethod(spreadKey, method, arg);
    }

    /**
     * The whole spread layout goes as a single JSON string under setSpreadJson.
     */
    public static void invokeSetSpreadJsonMethod(IClientViewProxy view, String spreadKey, String spreadJson) {
        invoke(view, spreadKey, "setSpreadJson", spreadJson);
    }

    public static void invokeSetDisplayContent(IClientViewProxy view, String spreadKey, StatusBarModel statusBar) {
        invoke(view, spreadKey, "setDisplayContent", statusBar);
    }

    public static void invokeRegistShortcutKey(IClientViewProxy view, String spreadKey, String action, String key,
            boolean ctrl, boolean shift, boolean alt) {
        // Sends six arguments in a fixed order: the action, the key, then the ctrl, shift and alt
        // flags. That is why it calls the proxy directly instead of using invoke.
        view.invokeControlMethod(spreadKey, "registShortcutKey", action, key, ctrl, shift, alt);
    }

    /** Hides (or shows again) the spread's whole context menu. */
    public static void invokeSpreadMenuItems(IClientViewProxy view, String spreadKey, boolean hide) {
        invoke(view, spreadKey, "hideSpreadMenu", hide);
    }

    public static void invokeHideContextMenuItems(IClientViewProxy view, String spreadKey, List<?> items) {
        invoke(view, spreadKey, "hideContextMenuItems", items);
    }

    public static void addContextMenuItemsMethod(IClientViewProxy view, String spreadKey, Map<String, ?> features) {
        // From here on several helpers take the client method name from a SpreadProperties
        // constant, so the name sent is whatever that constant yields and changes along with it.
        invoke(view, spreadKey, SpreadProperties.AddContextMenuItemsMethod.ADDCONTENTMENUITEMS.k(), features);
    }

    public static void invokeLockToolbarItems(IClientViewProxy view, String spreadKey, List<?> items) {
        invoke(view, spreadKey, "lockToolbarItems", items);
    }

    /**
     * Cell lists for values, formulas, styles and locks are passed as given; these helpers neither
     * copy nor check them.
     */
    public static void invokeUpdataValueMethod(IClientViewProxy view, String spreadKey, List<?> cells) {
        invoke(view, spreadKey, SpreadProperties.UpdataValueMethod.UPDATAVALUE.k(), cells);
    }

    public static void invokeSetFormulaMethod(IClientViewProxy view, String spreadKey, List<?> cells) {
        invoke(view, spreadKey, SpreadProperties.SetFormulaMethod.SETFORMULA.k(), cells);
    }

    public static void invokeSetSpanMethod(IClientViewProxy view, String spreadKey, Map<String, ?> features) {
        invoke(view, spreadKey, SpreadProperties.SetSpanMethod.SETSPAN.k(), features);
    }

    public static void clearCellsStyle(IClientViewProxy view, String spreadKey, List<?> cells) {
        invoke(view, spreadKey, SpreadProperties.ClearCellsStyleMethod.CLEARCELLSSTYLE.k(), cells);
    }

    public static void invokeResetCellMethod(IClientViewProxy view, String spreadKey, Map<String, ?> features) {
        invoke(view, spreadKey, SpreadProperties.ResetCellMethod.RESETCELL.k(), features);
    }

    public static void invokeSetCellStyleMethod(IClientViewProxy view, String spreadKey, List<?> styles) {
        invoke(view, spreadKey, SpreadProperties.SetCellStyleMethod.SETCELLSTYLE.k(), styles);
    }

    public static void invokeSetF7TypeCellMethod(IClientViewProxy view, String spreadKey, Map<String, ?> features) {
        invoke(view, spreadKey, SpreadProperties.SetF7TypeCellMethod.SETF7TYPECELL.k(), features);
    }

    public static void invokeLockCellMethod(IClientViewProxy view, String spreadKey, List<?> cells) {
        invoke(view, spreadKey, SpreadProperties.LockCellMethod.LOACKCELL.k(), cells);
    }

    public static void invokeUnLockCellMethod(IClientViewProxy view, String spreadKey, List<?> cells) {
        invoke(view, spreadKey, SpreadProperties.UnlockCellMethod.UNLOACKCELL.k(), cells);
    }

    public static void invokeSetColumsWidthMethod(IClientViewProxy view, String spreadKey, Map<String, ?> widths) {
        invoke(view, spreadKey, SpreadProperties.SetColumnsWidthMethod.SETCOLUMNSWIDTH.k(), widths);
    }

    public static void invokeSetRowsHeightMethod(IClientViewProxy view, String spreadKey, Map<String, ?> heights) {
        invoke(view, spreadKey, SpreadProperties.SetRowsHeightMethod.SETROWSHEIGHT.k(), heights);
    }

    /**
     * setFrozenSheet, setColumnsVisible and setRowsVisible each take a map of features whose keys
     * this class does not read or check.
     */
    public static void invokeSetFrozenSheetMethod(IClientViewProxy view, String spreadKey, Map<String, ?> features) {
        invoke(view, spreadKey, "setFrozenSheet", features);
    }

    public static void invokeSetColumnsVisibleMethod(IClientViewProxy view, String spreadKey, Map<String, ?> features) {
        invoke(view, spreadKey, "setColumnsVisible", features);
    }

    public static void invokeSetRowsVisibleMethod(IClientViewProxy view, String spreadKey, Map<String, ?> features) {
        invoke(view, spreadKey, "setRowsVisible", features);
    }

    public static void invokeSetWorksheetOptions(IClientViewProxy view, String spreadKey, List<?> options) {
        // The client name is written setWorkSheetOptions, with a capital S unlike this method's
        // name; the string, not the Java name, must match the client.
        invoke(view, spreadKey, "setWorkSheetOptions", options);
    }

    public static void invokeSetCellTag(IClientViewProxy view, String spreadKey, Object tags) {
        // Unlike the other SpreadProperties lookups, this one reads getName() of P.setCellTag
        // rather than k().
        invoke(view, spreadKey, SpreadProperties.P.setCellTag.getName(), tags);
    }

    public static void setHyperLinkCellMethod(IClientViewProxy view, String spreadKey, Map<String, ?> features) {
        invoke(view, spreadKey, "setHyperLinkCell", features);
    }

    /**
     * deleteRow and deleteCol here are the same strings that RowColExcuteEnum.DELETEROW and
     * DELETECOL carry, written out again rather than taken from the enum, so a change to one is
     * not seen by the other.
     */
    public static void invokeDelRow(IClientViewProxy view, String spreadKey, Map<String, ?> rows) {
        invoke(view, spreadKey, "deleteRow", rows);
    }

    public static void invokeDelCol(IClientViewProxy view, String spreadKey, Map<String, ?> cols) {
        invoke(view, spreadKey, "deleteCol", cols);
    }

    /** Asks the client for the values of a range; they come back through the callback named in it. */
    public static void invokeGetRangeValueMethod(IClientViewProxy view, String spreadKey, Map<String, ?> features) {
        invoke(view, spreadKey, "getRangeValues", features);
    }

    /** Asks the client to call the plug-in method named in the parameters back. */
    public static void invokeCallBack(IClientViewProxy view, String spreadKey, Map<String, ?> params) {
        invoke(view, spreadKey, "invokeCallBack", params);
    }

    /**
     * Takes any object, so the type of the lookup data is not checked here.
     */
    public static void invokeSetLookupData(IClientViewProxy view, String spreadKey, Object lookupData) {
        invoke(view, spreadKey, "setLookupData", lookupData);
    }
}
