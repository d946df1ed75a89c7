// Replacement for the base module's list plug-in base: custom params and the model the list works in.
package kd.epm.epbs.formplugin;

import kd.bos.list.plugin.AbstractListPlugin;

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
}
