// Stand-in for the host platform's reference (base data) field: its picker opens on click, the choice is written to the field.
package kd.bos.form.field;

import kd.bos.host.FormHost;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.context.OperationContext;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class BasedataEdit extends Control {
    private final List<BeforeF7SelectListener> beforeListeners = new ArrayList<>();
    private final List<AfterF7SelectListener> afterListeners = new ArrayList<>();
    private final List<QFilter> qFilters = new ArrayList<>();
    private String entryKey;

    /** The field's own filters on its picker. */
    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        if (!beforeListeners.contains(listener)) {
            beforeListeners.add(listener);
        }
    }

    public void addAfterF7SelectListener(AfterF7SelectListener listener) {
        if (!afterListeners.contains(listener)) {
            afterListeners.add(listener);
        }
    }

    /**
     * The user opens the field's picker: beforeF7Select (any may cancel or give another picker), then the picker
     * (a list of the referenced entity by default) opens; its returned choice is written to the field, then afterF7Select.
     */
    @Override
    public void click() {
        FormHost.request(getView(), () -> {
            OperationContext.get().setOpMethod("click");
            IDataModel model = getView().getModel();
            IDataEntityProperty property = model.getProperty(getKey());
            ListShowParameter list = new ListShowParameter();
            if (property instanceof BasedataProp) {
                list.setBillFormId(((BasedataProp) property).getBaseEntityId());
            }
            list.setLookUp(true);
            list.getListFilterParameter().getQFilters().addAll(qFilters);
            list.getOpenStyle().setShowType(ShowType.Modal);
            BeforeF7SelectEvent before = new BeforeF7SelectEvent(this, property, -1, list);
            for (BeforeF7SelectListener l : new ArrayList<>(beforeListeners)) {
                l.beforeF7Select(before);
            }
            if (before.isCancel()) {
                return;
            }
            FormShowParameter picker = before.getFormShowParameter();
            if (picker instanceof ListShowParameter) {
                ((ListShowParameter) picker).getListFilterParameter().getQFilters().addAll(before.getCustomQFilters());
            }
            CloseCallBack callBack = new CloseCallBack((IFormPlugin) null, getKey());
            callBack.setHandler(this::pickerClosed);
            picker.setCloseCallBack(callBack);
            getView().showForm(picker);
        });
    }

    private void pickerClosed(ClosedCallBackEvent e) {
        Object data = e.getReturnData();
        if (data == null) {
            return;
        }
        Object first = data instanceof Collection ? ((Collection<?>) data).stream().findFirst().orElse(null) : data;
        getView().getModel().setValue(getKey(), first instanceof ListSelectedRow ? ((ListSelectedRow) first).getPrimaryKeyValue() : first);
        AfterF7SelectEvent after = new AfterF7SelectEvent(this, data);
        for (AfterF7SelectListener l : new ArrayList<>(afterListeners)) {
            l.afterF7Select(after);
        }
    }

    /** The entity whose rows the field picks, for a field made at run time. */
    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    @Override
    public void clearListeners() {
        super.clearListeners();
        beforeListeners.clear();
        afterListeners.clear();
    }
}
