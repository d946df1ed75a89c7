// Stand-in for the host platform's bill list control: the rows of its list view, their selection and focus.
package kd.bos.list;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.control.Control;
import kd.bos.mvc.list.ListView;

public class BillList extends Control {
    private ListView list() {
        return (ListView) getView();
    }

    public DynamicObjectType getEntityType() {
        return EntityMetadataCache.getDataEntityType(list().getBillFormId());
    }

    public ListSelectedRowCollection getSelectedRows() {
        return list().getSelectedRows();
    }

    public void clearSelection() {
        list().getSelectedRows().clear();
    }

    public void refresh() {
        list().refresh();
    }

    public Object getFocusRowPkId() {
        return list().getFocusRowPkId();
    }

    /** The entity of the rows: the list form names it already, so nothing changes. */
    public void setBillFormId(String billFormId) {
    }

    public void setOrderBy(String orderBy) {
        list().setQueryOrderBy(orderBy);
    }

    /** A new filter reloads the rows. */
    public void setQueryFilterParameter(FilterParameter parameter) {
        list().setQueryFilter(parameter.getFilter());
        list().refresh();
    }
}
