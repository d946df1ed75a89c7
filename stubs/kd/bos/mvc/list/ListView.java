// Stand-in for the host platform's list view: the rows of its entity under the plug-ins' filters and order.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.IListPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.RowPaths;

public class ListView extends FormView {
    private final String billFormId;
    private final ListSelectedRowCollection selected = new ListSelectedRowCollection();
    private List<DynamicObject> rows = new ArrayList<>();

    public ListView(FormShowParameter parameter, IFormView parent, String billFormId) {
        super(parameter, parent);
        this.billFormId = billFormId;
    }

    public String getBillFormId() {
        return billFormId;
    }

    /** Reloads the rows: the opener's filters, then each plug-in's setFilter. */
    public void refresh() {
        List<QFilter> filters = new ArrayList<>();
        String orderBy = null;
        if (getFormShowParameter() instanceof ListShowParameter) {
            filters.addAll(((ListShowParameter) getFormShowParameter()).getListFilterParameter().getQFilters());
            orderBy = ((ListShowParameter) getFormShowParameter()).getListFilterParameter().getOrderBy();
        }
        SetFilterEvent e = new SetFilterEvent(this, filters, orderBy);
        for (IFormPlugin p : getPlugins()) {
            if (p instanceof IListPlugin) {
                ((IListPlugin) p).setFilter(e);
            }
        }
        rows = RowPaths.order(RowPaths.filter(billFormId, e.getQFilters().toArray(new QFilter[0])), e.getOrderBy());
    }

    /** The stored rows the list shows. */
    public List<DynamicObject> getRows() {
        return rows;
    }

    /** The user selects rows by their pks. */
    public void select(Object... pks) {
        selected.clear();
        for (Object pk : pks) {
            selected.add(new ListSelectedRow(pk));
        }
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selected;
    }
}
