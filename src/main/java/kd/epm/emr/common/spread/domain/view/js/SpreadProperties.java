/*
 * Each enum groups the strings a server-side command uses for one client method: where a
 * constant's string is the method's name, the other constants are that method's argument keys, and
 * some enums hold keys only. Every string-bearing enum stores its spelling in k, and the last
 * three enums carry no string at all, so their constant names are the values.
 */
package kd.epm.emr.common.spread.domain.view.js;

/**
 * The client spread's method names and argument keys, each read with k().
 */
public interface SpreadProperties {
    enum SetCellStyleMethod {
        SETCELLSTYLE("setCellStyle"), RANGE("range"), STYLE("style");
        /**
         * k holds the client's mixed-case spelling, which differs from the upper-case constant
         * name, so name() or toString() would not yield it; SETCELLSTYLE.k() gives setCellStyle.
         */
        private final String k;
        SetCellStyleMethod(String k) { this.k = k; }
        public String k() { return k; }
    }

    enum ClearCellsStyleMethod {
        /**
         * A method name with no argument keys; the same holds for LockCellMethod and
         * UnlockCellMethod.
         */
        CLEARCELLSSTYLE("clearCellsStyle");
        private final String k;
        ClearCellsStyleMethod(String k) { this.k = k; }
        public String k() { return k; }
    }

    enum ResetCellMethod {
        /**
         * Each enum declares its own RANGE with the same string range, so the key is spelled once
         * per method rather than shared across them.
         */
        RESETCELL("resetCell"), RANGE("range");
        private final String k;
        ResetCellMethod(String k) { this.k = k; }
        public String k() { return k; }
    }

    enum SetSpanMethod {
        SETSPAN("setSpan"), RANGE("range");
        private final String k;
        SetSpanMethod(String k) { this.k = k; }
        public String k() { return k; }
    }

    enum setHyperLinkCellMethod {
        /**
         * Keys only, with no constant for the method itself; CallBackActionMethod holds the same
         * two strings as separate constants.
         */
        CALLBACK("callback"), INVOKEMETHOD("invokemethod");
        private final String k;
        setHyperLinkCellMethod(String k) { this.k = k; }
        public String k() { return k; }
    }

    enum UpdataValueMethod {
        /**
         * UPDATAVALUE gives the method string; R, C and V are the argument keys passed with it.
         */
        UPDATAVALUE("updataValue"), R("r"), C("c"), V("v");
        private final String k;
        UpdataValueMethod(String k) { this.k = k; }
        public String k() { return k; }
    }

    enum SetFormulaMethod {
        SETFORMULA("setFormula"), F("f");
        private final String k;
        SetFormulaMethod(String k) { this.k = k; }
        public String k() { return k; }
    }

    enum GetRangeValues {
        /**
         * Keys only; its R, C, RC and CC strings match constants in UpdataValueMethod and
         * CopyCellsToMethod, but those are distinct constants, equal only through k().
         */
        R("r"), C("c"), RC("rc"), CC("cc"), COMPRESSION("compression");
        private final String k;
        GetRangeValues(String k) { this.k = k; }
        public String k() { return k; }
    }

    enum SetF7TypeCellMethod {
        SETF7TYPECELL("setF7TypeCell"), RANGE("range"), SELECTTYPE("selectType"), DISPLAYSTYLE("displayStyle");
        private final String k;
        SetF7TypeCellMethod(String k) { this.k = k; }
        public String k() { return k; }
    }

    enum LockCellMethod {
        LOACKCELL("lockCell");
        private final String k;
        LockCellMethod(String k) { this.k = k; }
        public String k() { return k; }
    }

    enum UnlockCellMethod {
        UNLOACKCELL("unLockCell");
        private final String k;
        UnlockCellMethod(String k) { this.k = k; }
        public String k() { return k; }
    }

    enum SetColumnsWidthMethod {
        /**
         * INDEX has the same spelling as in SetRowsHeightMethod, which has no NUM key.
         */
        SETCOLUMNSWIDTH("setColumnsWidth"), INDEX("index"), NUM("num");
        private final String k;
        SetColumnsWidthMethod(String k) { this.k = k; }
        public String k() { return k; }
    }

    enum SetRowsHeightMethod {
        SETROWSHEIGHT("setRowsHeight"), INDEX("index");
        private final String k;
        SetRowsHeightMethod(String k) { this.k = k; }
        public String k() { return k; }
    }

    enum SetFrozenSheetMethod {
        /**
         * Argument keys only, six of them, with no constant naming a method.
         */
        R("r"), C("c"), TR("tr"), TC("tc"), FLC("flc"), SI("si");
        private final String k;
        SetFrozenSheetMethod(String k) { this.k = k; }
        public String k() { return k; }
    }

    enum SetColumnsVisible {
        COLS("cols"), VALUE("value");
        private final String k;
        SetColumnsVisible(String k) { this.k = k; }
        public String k() { return k; }
    }

    enum SetRowsVisible {
        ROWS("rows"), VALUE("value");
        private final String k;
        SetRowsVisible(String k) { this.k = k; }
        public String k() { return k; }
    }

    enum AddContextMenuItemsMethod {
        /**
         * ADDCONTENTMENUITEMS carries the method string; the six other constants are argument
         * keys.
         */
        ADDCONTENTMENUITEMS("addContextMenuItems"), CALLBACK("callback"), ITEMS("items"), NAME("name"),
        TEXT("text"), WORKAREA("workArea"), SUBMENU("subMenu");
        private final String k;
        AddContextMenuItemsMethod(String k) { this.k = k; }
        public String k() { return k; }
    }

    enum HideContextMenuItemsMethod {
        NAME("name"), ISHIDE("isHide");
        private final String k;
        HideContextMenuItemsMethod(String k) { this.k = k; }
        public String k() { return k; }
    }

    enum LockToolbarItemsMethod {
        NAME("name"), ISLOCK("isLock");
        private final String k;
        LockToolbarItemsMethod(String k) { this.k = k; }
        public String k() { return k; }
    }

    enum CallBackActionMethod {
        CALLBACK("callback"), INVOKEMETHOD("invokemethod");
        private final String k;
        CallBackActionMethod(String k) { this.k = k; }
        public String k() { return k; }
    }

    enum SetWorkSheetOptions {
        OPTIONS("options"), CLIPBOARDOPTIONS("clipBoardOptions");
        private final String k;
        SetWorkSheetOptions(String k) { this.k = k; }
        public String k() { return k; }
    }

    enum InsertMethod {
        /**
         * Two method names, one per axis, and no argument keys.
         */
        INSERTROW("insertRow"), INSERTCOL("insertCol");
        private final String k;
        InsertMethod(String k) { this.k = k; }
        public String k() { return k; }
    }

    enum CopyCellsToMethod {
        RC("rc"), CC("cc"), TOROW("toRow"), TOCOL("toCol");
        private final String k;
        CopyCellsToMethod(String k) { this.k = k; }
        public String k() { return k; }
    }

    /** Context-menu item names, sent as they are. */
    enum ContextMenuItemNamesEnum {
        /**
         * Renaming a constant here changes the client-side name too, since no separate string is
         * kept.
         */
        insertRowOrColumns, deleteRowOrColumns
    }

    /** Toolbar item names, sent as they are. */
    enum ToolbarItemNamesEnum {
        dataValidation, checkFormula, uploadFile, exportFile
    }

    /** Client method names read with getName(). */
    enum P {
        /**
         * Kept lower-case because getName() returns name() unchanged.
         */
        setCellTag;

        public String getName() {
            return name();
        }
    }
}
