// Replacement for the base module's member picker parameter access: the opener's parameter kept in the page cache with its version.
package kd.epm.epbs.formplugin.member.f7.face;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.epm.epbs.business.model.f7.MemberF7Parameter;
import kd.epm.epbs.common.util.ObjectSerialUtil;

public interface IMemberF7Parameter {
    /** The custom param the opener hands the parameter in, and the page-cache keys it is kept under. */
    String F7_PARAMETER = "f7Parameter";
    String CACHE_F7_PARAMETER = "epbs_f7_parameter";
    String CACHE_F7_VERSION = "epbs_f7_version";

    /** The parameter in the page cache, else the one the opener handed in (then cached); null when there is none. */
    default MemberF7Parameter loadF7Parameter(IFormView view, IPageCache pageCache) {
        MemberF7Parameter parameter = getF7FromCache(pageCache);
        if (parameter == null) {
            parameter = ObjectSerialUtil.deSerializedBytes(view.getFormShowParameter().getCustomParam(F7_PARAMETER));
            if (parameter != null) {
                pageCache.put(CACHE_F7_PARAMETER, ObjectSerialUtil.toByteSerialized(parameter));
                pageCache.put(CACHE_F7_VERSION, String.valueOf(parameter.getVersion()));
            }
        }
        return parameter;
    }

    /** Keeps a changed parameter under a new version, so the other parts of the picker reload it. */
    default void cacheF7Parameter(IPageCache pageCache, MemberF7Parameter parameter) {
        parameter.newVersion();
        pageCache.put(CACHE_F7_PARAMETER, ObjectSerialUtil.toByteSerialized(parameter));
        pageCache.put(CACHE_F7_VERSION, String.valueOf(parameter.getVersion()));
    }

    default String getF7ParamVersion(IPageCache pageCache) {
        return pageCache.get(CACHE_F7_VERSION);
    }

    default MemberF7Parameter getF7FromCache(IPageCache pageCache) {
        return ObjectSerialUtil.deSerializedBytes(pageCache.get(CACHE_F7_PARAMETER));
    }
}
