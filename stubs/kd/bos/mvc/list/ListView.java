// Stand-in for the host platform's list view: the rows of its entity under the plug-ins' filters and order.
package kd.bos.mvc.list;

import kd.bos.host.FormHost;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.RowPaths;

public class ListView extends FormView {
    private final String billFormId;
    private final ListSelectedRowCollection selected = new ListSelectedRowCollection();
    private List<DynamicObject> rows = new ArrayList<>();
    private Object focusRowPkId;
    private QFilter queryFilter;
    private String queryOrderBy;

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
        if (queryFilter != null) {
            filters.add(queryFilter);
        }
        if (queryOrderBy != null) {
            orderBy = queryOrderBy;
        }
        SetFilterEvent e = new SetFilterEvent(this, filters, orderBy);
        fireListPlugins(p -> p.setFilter(e));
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

    public Object getFocusRowPkId() {
        return focusRowPkId;
    }

    /** The text each shown row gives in a column: its value, unless a plug-in's packageData formats it. */
    public List<Object> columnValues(String columnKey) {
        List<Object> values = new ArrayList<>();
        for (DynamicObject row : rows) {
            PackageDataEvent e = new PackageDataEvent(new ColumnDesc(columnKey), row, row.get(columnKey));
            fireListPlugins(p -> p.packageData(e));
            values.add(e.getFormatValue());
        }
        return values;
    }

    /** A user clicks the hyperlink of a field in the row of this pk: the row gets the focus, then billListHyperLinkClick. */
    public void clickHyperLink(String fieldName, Object pk) {
        FormHost.request(this, () -> {
            focusRowPkId = pk;
            int index = 0;
            while (index < rows.size() && !pk.equals(rows.get(index).getPkValue())) {
                index++;
            }
            HyperLinkClickArgs args = new HyperLinkClickArgs(new BillListHyperLinkClickEvent(getControl("billlistap"), fieldName, index, new ListSelectedRow(pk)));
            fireListPlugins(p -> p.billListHyperLinkClick(args));
        });
    }

    /** The bill list's own filter and order, used from the next refresh on. */
    public void setQueryFilter(QFilter filter) {
        queryFilter = filter;
    }

    public void setQueryOrderBy(String orderBy) {
        queryOrderBy = orderBy;
    }

    /** A user double-clicks the row of this pk: the row is selected and gets the focus, then listRowDoubleClick. */
    public void doubleClickRow(Object pk) {
        FormHost.request(this, () -> {
            select(pk);
            focusRowPkId = pk;
            ListRowClickEvent e = new ListRowClickEvent(getControl("billlistap"), new ListSelectedRow(pk));
            fireListPlugins(p -> p.listRowDoubleClick(e));
        });
    }

    /** The event to each list plug-in of the page. */
    private void fireListPlugins(Consumer<IListPlugin> event) {
        firePlugins(p -> {
            if (p instanceof IListPlugin) {
                event.accept((IListPlugin) p);
            }
        });
    }
}
