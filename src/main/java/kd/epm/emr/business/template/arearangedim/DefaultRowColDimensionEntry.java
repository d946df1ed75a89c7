/*
 * Adds three plainly stored settings to a page dimension entry: whether the dimension floats,
 * whether typed members may be added, and the default parent number. The float flag decides
 * whether FloatInfo.getDims(true) lists the dimension.
 */
package kd.epm.emr.business.template.arearangedim;

import kd.epm.emr.business.template.pagedim.DefaultPageDimensionEntry;

public class DefaultRowColDimensionEntry extends DefaultPageDimensionEntry implements IRowColDimensionEntry {
    private static final long serialVersionUID = 1L;
    private boolean isFloat;
    private boolean quickAddNew;
    private String defaultParentNum;

    @Override
    public boolean isFloat() {
        return isFloat;
    }

    @Override
    public void setFloat(boolean isFloat) {
        this.isFloat = isFloat;
    }

    @Override
    public boolean isQuickAddNew() {
        return quickAddNew;
    }

    @Override
    public void setQuickAddNew(boolean quickAddNew) {
        this.quickAddNew = quickAddNew;
    }

    @Override
    public String getDefaultParentNum() {
        return defaultParentNum;
    }

    @Override
    public void setDefaultParentNum(String defaultParentNum) {
        this.defaultParentNum = defaultParentNum;
    }
}
