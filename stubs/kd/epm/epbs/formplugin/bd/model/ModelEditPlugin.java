// Replacement for the base module's model edit plug-in: marks a new model being saved (page-cache key type_cache) and gives entity metadata.
package kd.epm.epbs.formplugin.bd.model;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.Save;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.epm.epbs.common.util.IDUtils;
import kd.epm.epbs.formplugin.AbstractBaseFormPlugin;

public class ModelEditPlugin extends AbstractBaseFormPlugin {
    /** Page-cache key set while a new model is saved; an existing model's save clears it. */
    public static final String TYPE_CACHE = "type_cache";
    public static final String TYPE_ADDNEW = "addnew";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        if (args.getSource() instanceof Save) {
            if (IDUtils.isNull(getModel().getDataEntity().getPkValue())) {
                getPageCache().put(TYPE_CACHE, TYPE_ADDNEW);
            } else {
                getPageCache().remove(TYPE_CACHE);
            }
        }
    }

    /** The metadata of an entity the form works with. */
    protected MainEntityType getMetaDataEntity(IFormView view, String entityNumber) {
        return EntityMetadataCache.getDataEntityType(entityNumber);
    }
}
