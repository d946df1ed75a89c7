// Replacement for the base module's list plug-in base: custom params and the model the list works in.
package kd.epm.epbs.formplugin;

import kd.bos.list.plugin.AbstractListPlugin;
import kd.epm.epbs.common.bean.IOperationTypeInfo;
import kd.epm.epbs.common.enums.MultiLangEnumBridge;
import kd.epm.epbs.common.util.OperationLogUtil;

public abstract class AbstractBaseListPlugin extends AbstractListPlugin {
    @SuppressWarnings("unchecked")
    public <T> T getFormCustomParam(String key) {
        return (T) getView().getFormShowParameter().getCustomParam(key);
    }

    /** The model the list was opened for: its custom param, else the page cache; 0 when neither holds one. */
    public long getModelId() {
        Object id = getFormCustomParam(AbstractBaseFormPlugin.KEY_MODEL_ID);
        if (id == null) {
            id = getPageCache().get(AbstractBaseFormPlugin.KEY_MODEL_ID);
        }
        return id == null || id.toString().isEmpty() ? 0L : Long.parseLong(id.toString());
    }

    public Object getModelValue(String key) {
        return getModel().getValue(key);
    }

    /** The number of the application the form belongs to: its form id's prefix. */
    public String getBizAppId() {
        String formId = getView().getFormShowParameter().getFormId();
        return formId == null || formId.indexOf('_') < 0 ? formId : formId.substring(0, formId.indexOf('_'));
    }

    /** Writes an operation log entry of the form's entity in its model: the operation and its description. */
    public void writeLog(IOperationTypeInfo type, MultiLangEnumBridge description) {
        OperationLogUtil.writeLog(getBizAppId(), getView().getEntityId(), type,
                description == null ? type.getNameString() : description.loadKDString(), getModelId());
    }
}
