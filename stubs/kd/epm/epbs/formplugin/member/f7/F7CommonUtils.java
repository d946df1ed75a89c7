// Replacement for the base module's member picker helpers shared by the picker's parts.
package kd.epm.epbs.formplugin.member.f7;

import java.util.LinkedHashMap;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.epm.epbs.formplugin.model.memberf7.face.IEpbsSelectedF7Cache;

public final class F7CommonUtils implements IEpbsSelectedF7Cache {
    public static final String ENTRY_SELECTED = "entryentity";
    private static final F7CommonUtils INSTANCE = new F7CommonUtils();

    private F7CommonUtils() {
    }

    public static F7CommonUtils get() {
        return INSTANCE;
    }

    /** Empties the chosen members: the selected grid of the picker and its page-cache copy. */
    public void clearMemberRange(IFormView view, IDataModel model, IPageCache pageCache) {
        if (model.getProperty(ENTRY_SELECTED) != null) {
            model.deleteEntryData(ENTRY_SELECTED);
        }
        cacheSelectedIds(pageCache, new LinkedHashMap<>());
        view.updateView(ENTRY_SELECTED);
    }
}
