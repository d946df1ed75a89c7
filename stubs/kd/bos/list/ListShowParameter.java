// Stand-in for the host platform's show parameter of a list (or list picker) form.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private Object[] selectedRows;
    private boolean showApproved;
    private boolean showUsed;
    private boolean showFilter;
    private boolean showQuickFilter;
    private static final long serialVersionUID = 1L;
    private String billFormId;
    private boolean lookUp;
    private ListFilterParameter listFilterParameter = new ListFilterParameter();

    public ListShowParameter() {
        setFormId("bos_list");
    }

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public void setListFilterParameter(ListFilterParameter listFilterParameter) {
        this.listFilterParameter = listFilterParameter;
    }

    /** The rows shown as chosen when the list opens. */
    public void setSelectedRows(Object[] selectedRows) {
        this.selectedRows = selectedRows;
    }

    /** Display switches of the list (approved and used rows only, filter panes); the in-memory list shows every row. */
    public void setShowApproved(boolean show) {
        this.showApproved = show;
    }

    public void setShowUsed(boolean show) {
        this.showUsed = show;
    }

    public void setShowFilter(boolean show) {
        this.showFilter = show;
    }

    public void setShowQuickFilter(boolean show) {
        this.showQuickFilter = show;
    }
}
