// Replacement for the base module's dynamic tree context: the entity, fields, filters and order a tree is read with.
package kd.epm.epbs.common.tree;

import kd.bos.orm.query.QFilter;

public class DynamicTreeContext extends TreeContext {
    private static final long serialVersionUID = 1L;
    private final String baseEntityId;
    private String selectFields = "id,number,name,parent";
    private QFilter[] qFilters;
    private String orderby;

    public DynamicTreeContext(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public String getSelectFields() {
        return selectFields;
    }

    public void setSelectFields(String selectFields) {
        this.selectFields = selectFields;
    }

    public QFilter[] getqFilters() {
        return qFilters;
    }

    public void setqFilters(QFilter[] qFilters) {
        this.qFilters = qFilters;
    }

    public String getOrderby() {
        return orderby;
    }

    public void setOrderby(String orderby) {
        this.orderby = orderby;
    }
}
