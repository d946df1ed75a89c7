// Replacement for the base module's form plug-in base: custom params and the model the form works in.
package kd.epm.epbs.formplugin;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractBaseFormPlugin extends AbstractFormPlugin {
    public static final String KEY_MODEL_ID = "KEY_MODEL_ID";

    @SuppressWarnings("unchecked")
    public <T> T getFormCustomParam(String key) {
        return (T) getView().getFormShowParameter().getCustomParam(key);
    }

    /** The model the form was opened for: its custom param, else the page cache; 0 when neither holds one. */
    public long getModelId() {
        Object id = getFormCustomParam(KEY_MODEL_ID);
        if (id == null) {
            id = getPageCache().get(KEY_MODEL_ID);
        }
        return id == null || id.toString().isEmpty() ? 0L : Long.parseLong(id.toString());
    }
}
