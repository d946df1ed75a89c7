// Replacement for the base module's form plug-in base: custom params, the model the form works in, serialization and page helpers.
package kd.epm.epbs.formplugin;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.epm.epbs.common.enums.OperationTypeEnum;
import kd.epm.epbs.common.page.InteractivePageUtil;
import kd.epm.epbs.common.util.OperationLogUtil;
import kd.epm.epbs.common.util.ObjectSerialUtil;

public abstract class AbstractBaseFormPlugin extends AbstractFormPlugin {
    public static final String KEY_MODEL_ID = "KEY_MODEL_ID";

    @SuppressWarnings("unchecked")
    public <T> T getFormCustomParam(String key) {
        return (T) getView().getFormShowParameter().getCustomParam(key);
    }

    /** The model the form works in: the page cache, else its custom param; 0 when neither holds one. */
    public long getModelId() {
        return modelId(getView(), getPageCache());
    }

    /** A change of the model field makes the chosen model the one the form works in. */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        keepChosenModel(e, getModelSign(), getView(), getPageCache());
    }

    /** The key of the model field of the form. */
    public String getModelSign() {
        return "model";
    }

    public AbstractFormPlugin getPlugin() {
        return this;
    }

    public IClientViewProxy getClientViewProxy() {
        return getView().getService(IClientViewProxy.class);
    }

    public boolean isAddNewStatus() {
        return getView().getFormShowParameter().getStatus() == OperationStatus.ADDNEW;
    }

    /** The number of the application the form belongs to: its form id's prefix. */
    public String getBizAppId() {
        return bizAppId(getView());
    }

    /** Writes an operation log entry of the form's entity in its model with this message. */
    public void writeLog(OperationTypeEnum type, String message) {
        OperationLogUtil.writeLog(getBizAppId(), getView().getEntityId(), type, message, getModelId());
    }

    /** A flag kept in the page cache as "true" or "false"; absent is false. */
    public boolean isTrueFlagInCache(String key) {
        return Boolean.parseBoolean(getPageCache().get(key));
    }

    public void cacheTrueOrFalseFlag(String key, boolean flag) {
        getPageCache().put(key, String.valueOf(flag));
    }

    public String toByteSerialized(Object value) {
        return ObjectSerialUtil.toByteSerialized(value);
    }

    public <T> T deSerializedBytes(String text) {
        return ObjectSerialUtil.deSerializedBytes(text);
    }

    public String getPageIdAndCache(IPageCache pageCache, String formId, boolean create) {
        return InteractivePageUtil.getPageIdAndCache(pageCache, formId, create);
    }

    /** The class given as the index-th type argument where this plug-in's class or one of its bases names it. */
    public <T> Class<T> getClazz(int index) {
        return typeArgument(getClass(), index);
    }

    /** The model id its page cache keeps (the one chosen last), else the one a view was opened for (custom param); 0 when neither holds one. */
    static long modelId(IFormView view, IPageCache pageCache) {
        Object id = pageCache.get(KEY_MODEL_ID);
        if (id == null) {
            id = view.getFormShowParameter().getCustomParam(KEY_MODEL_ID);
        }
        return id == null || id.toString().isEmpty() ? 0L : Long.parseLong(id.toString());
    }

    /** When the model field changed, its model is kept in the page cache as the one the view works in. */
    static void keepChosenModel(PropertyChangedArgs e, String modelSign, IFormView view, IPageCache pageCache) {
        if (modelSign.equals(e.getProperty().getName())) {
            Object id = view.getModel().getValue(modelSign + "_id");
            pageCache.put(KEY_MODEL_ID, id == null ? "" : id.toString());
        }
    }

    /** The application number of a view's form: its form id's prefix. */
    static String bizAppId(IFormView view) {
        String formId = view.getFormShowParameter().getFormId();
        return formId == null || formId.indexOf('_') < 0 ? formId : formId.substring(0, formId.indexOf('_'));
    }

    /** The class given as the index-th type argument where the class or one of its bases names it. */
    @SuppressWarnings("unchecked")
    static <T> Class<T> typeArgument(Class<?> type, int index) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) t).getActualTypeArguments();
                if (index < args.length && args[index] instanceof Class) {
                    return (Class<T>) args[index];
                }
            }
        }
        return null;
    }
}
