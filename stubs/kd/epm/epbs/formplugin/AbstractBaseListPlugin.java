// Replacement for the base module's list plug-in base: custom params and the model the list works in.
package kd.epm.epbs.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.epbs.common.bean.IOperationTypeInfo;
import kd.epm.epbs.common.enums.MultiLangEnumBridge;
import kd.epm.epbs.common.enums.OperationTypeEnum;
import kd.epm.epbs.common.util.ObjectSerialUtil;
import kd.epm.epbs.common.util.OperationLogUtil;
import kd.epm.epbs.common.util.OperationMsgUtil;

public abstract class AbstractBaseListPlugin extends AbstractListPlugin {
    /** The items of the list's toolbar reach the plug-in. */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addItemClickListeners("toolbarap");
    }

    @SuppressWarnings("unchecked")
    public <T> T getFormCustomParam(String key) {
        return (T) getView().getFormShowParameter().getCustomParam(key);
    }

    /** The model the list works in: the page cache, else its custom param; 0 when neither holds one. */
    public long getModelId() {
        return AbstractBaseFormPlugin.modelId(getView(), getPageCache());
    }

    /** A change of the model field makes the chosen model the one the list works in. */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        AbstractBaseFormPlugin.keepChosenModel(e, "model", getView(), getPageCache());
    }

    public Object getModelValue(String key) {
        return getModel().getValue(key);
    }

    /** The number of the application the form belongs to: its form id's prefix. */
    public String getBizAppId() {
        return AbstractBaseFormPlugin.bizAppId(getView());
    }

    /** Writes an operation log entry of the form's entity in its model: the operation and its description. */
    public void writeLog(IOperationTypeInfo type, MultiLangEnumBridge description) {
        OperationLogUtil.writeLog(getBizAppId(), getView().getEntityId(), type,
                description == null ? type.getNameString() : description.loadKDString(), getModelId());
    }

    /** Writes an operation log entry of the form's entity in its model with this message. */
    public void writeLog(OperationTypeEnum type, String message) {
        OperationLogUtil.writeLog(getBizAppId(), getView().getEntityId(), type, message, getModelId());
    }

    /** Writes an operation log entry of a row of this entity: its number. */
    public void writeLog(String entity, IOperationTypeInfo type, Long id) {
        List<String> numbers = getEntityDataNumber(entity, new Object[]{id});
        OperationLogUtil.writeLog(getBizAppId(), entity, type, getOpDescriotionByNumber(numbers), getModelId());
    }

    /** The numbers of these rows of the entity. */
    public List<String> getEntityDataNumber(String entity, Object[] ids) {
        List<String> numbers = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query(entity, "number", new QFilter[]{new QFilter("id", "in", ids)})) {
            numbers.add(row.getString("number"));
        }
        return numbers;
    }

    public String getOpDescriotionByNumber(List<String> numbers) {
        return OperationMsgUtil.getWithNumber(String.join(",", numbers));
    }

    /** The model the list shows: the one kept, else its custom param, else the first stored model; kept in the page cache and the model field. */
    public void setDefaultModel() {
        long modelId = getModelId();
        if (modelId == 0L) {
            DynamicObject first = QueryServiceHelper.queryOne("epbs_model", "id", new QFilter[0]);
            modelId = first == null ? 0L : first.getLong("id");
        }
        getPageCache().put(AbstractBaseFormPlugin.KEY_MODEL_ID, String.valueOf(modelId));
        getModel().beginInit();
        getModel().setValue("model", modelId == 0L ? null : modelId);
        getModel().endInit();
    }

    public AbstractFormPlugin getPlugin() {
        return this;
    }

    public BillList getBillList() {
        return getControl("billlistap");
    }

    public ListSelectedRowCollection getSelectedRows() {
        return getBillList().getSelectedRows();
    }

    public List<Long> getSelectedIds() {
        List<Long> ids = new ArrayList<>();
        for (ListSelectedRow row : getSelectedRows()) {
            ids.add((Long) row.getPrimaryKeyValue());
        }
        return ids;
    }

    /** Whether rows are selected; when not, the tip is shown. */
    public boolean isSelectedRows(String tip) {
        if (getSelectedRows().isEmpty()) {
            getView().showTipNotification(tip);
            return false;
        }
        return true;
    }

    /** Whether one row only is selected; when not, the tip is shown. */
    public boolean isSelectedOneRow(String tip) {
        if (getSelectedRows().size() != 1) {
            getView().showTipNotification(tip);
            return false;
        }
        return true;
    }

    public <T> T deSerializedBytes(String text) {
        return ObjectSerialUtil.deSerializedBytes(text);
    }

    /** The class given as the index-th type argument where this plug-in's class or one of its bases names it. */
    public <T> Class<T> getClazz(int index) {
        return AbstractBaseFormPlugin.typeArgument(getClass(), index);
    }
}
