// Replacement for the base module's selected-members cache of the member picker: the picker's parts share it through the page cache.
package kd.epm.epbs.formplugin.model.memberf7.face;

import java.util.LinkedHashMap;

import kd.bos.form.IPageCache;
import kd.epm.epbs.common.util.ObjectSerialUtil;
import kd.epm.epbs.formplugin.member.f7.SelectedMember;

public interface IEpbsSelectedF7Cache {
    String CACHE_SELECTED = "epbs_f7_selected";

    /** The chosen members by key, in the order they were chosen. */
    default LinkedHashMap<String, SelectedMember> getSelectedIdsFromCache(IPageCache pageCache) {
        LinkedHashMap<String, SelectedMember> selected = ObjectSerialUtil.deSerializedBytes(pageCache.get(CACHE_SELECTED));
        return selected == null ? new LinkedHashMap<>() : selected;
    }

    default void cacheSelectedIds(IPageCache pageCache, LinkedHashMap<String, SelectedMember> selected) {
        pageCache.put(CACHE_SELECTED, ObjectSerialUtil.toByteSerialized(selected));
    }
}
