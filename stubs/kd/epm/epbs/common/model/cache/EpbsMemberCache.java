// Replacement for the base module's member cache: the stored members of one dimension of a model.
package kd.epm.epbs.common.model.cache;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.RowPaths;
import kd.epm.epbs.common.model.bean.MemberBean;
import kd.epm.epbs.common.model.bean.ViewBean;

public class EpbsMemberCache {
    public static final String DEFAULT_MEMBER_ENTITY = "epbs_member";
    private final EpbsModelCache modelCache;
    private final Map<Long, MemberBean> members = new LinkedHashMap<>();

    /** The members are read from the member entity of the dimension's type (epbs_member when it names none). */
    public EpbsMemberCache(long modelId, Long dimensionId) {
        this.modelCache = EpbsModelCacheHelper.get(modelId);
        if (modelCache.getDimensionById(dimensionId) != null) {
            for (DynamicObject row : RowPaths.filter(modelCache.getMemberEntity(dimensionId), new QFilter("dimension", "=", dimensionId).toArray())) {
                MemberBean bean = new MemberBean(row);
                members.put(bean.getId(), bean);
            }
        }
    }

    public MemberBean getMember(Long id) {
        return members.get(id);
    }

    /** The member of this number in the view of this id, or null. */
    public MemberBean getMember(long viewId, String number) {
        for (MemberBean m : members.values()) {
            if (m.getViewId() != null && m.getViewId() == viewId && m.getNumber().equals(number)) {
                return m;
            }
        }
        return null;
    }

    /** The member of this number in the view of this number (any view when none is given), or null. */
    public MemberBean getMember(String viewNumber, String number) {
        for (MemberBean m : members.values()) {
            ViewBean view = modelCache.getViewById(m.getViewId());
            boolean inView = viewNumber == null || view != null && viewNumber.equals(view.getNumber());
            if (inView && m.getNumber().equals(number)) {
                return m;
            }
        }
        return null;
    }

    public List<MemberBean> getMembers() {
        return new ArrayList<>(members.values());
    }

    /** The members of the view of this id. */
    public List<MemberBean> getMembers(Long viewId) {
        List<MemberBean> list = new ArrayList<>();
        for (MemberBean m : members.values()) {
            if (m.getViewId() != null && m.getViewId().equals(viewId)) {
                list.add(m);
            }
        }
        return list;
    }
}
