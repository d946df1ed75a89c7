package kd.epm.emr.common.spread.command.rangedefined;

/** The client spread's toolbar items that a form may lock. */
public enum ToolBarItemsEnum {
    /**
     * Passed in lists to lockToolbarItems, which locks or unlocks these items.
     */
    DATAVALIDATION, CHECKFORMULA, UPLOADFILE, EXPORTFILE
}
