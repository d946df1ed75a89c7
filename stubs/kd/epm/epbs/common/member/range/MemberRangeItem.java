// Replacement for the base module's member range: the members of a view that a member and its range (or a property value) stand for.
package kd.epm.epbs.common.member.range;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.epm.epbs.common.enums.RangeEnum;
import kd.epm.epbs.common.model.bean.MemberBean;
import kd.epm.epbs.common.model.bean.MemberPropBean;
import kd.epm.epbs.common.model.bean.PropBean;
import kd.epm.epbs.common.model.bean.ViewBean;
import kd.epm.epbs.common.model.cache.EpbsMemberCache;
import kd.epm.epbs.common.model.cache.EpbsMemberCacheHelper;
import kd.epm.epbs.common.model.cache.EpbsModelCacheHelper;
import kd.epm.epbs.common.model.cache.EpbsPropCache;
import kd.epm.epbs.common.model.cache.EpbsPropCacheHelper;

public class MemberRangeItem {
    private final long modelId;
    private final String dimNumber;
    private final String viewNumber;
    private final String memberNumber;
    private final RangeEnum range;
    private String propNumber;
    private String propValueNumber;

    /** A member and the range around it (e.g. the member and all its descendants). */
    public MemberRangeItem(long modelId, String dimNumber, String viewNumber, String memberNumber, RangeEnum range,
            boolean enabledOnly) {
        this.modelId = modelId;
        this.dimNumber = dimNumber;
        this.viewNumber = viewNumber;
        this.memberNumber = memberNumber;
        this.range = range;
    }

    /** The members of the view that have the property value. */
    public MemberRangeItem(long modelId, String dimNumber, String viewNumber, String propNumber, String propValueNumber,
            RangeEnum range, boolean enabledOnly) {
        this(modelId, dimNumber, viewNumber, null, range, enabledOnly);
        this.propNumber = propNumber;
        this.propValueNumber = propValueNumber;
    }

    public void setPropNumber(String propNumber) {
        this.propNumber = propNumber;
    }

    public Collection<String> getMemberNums() {
        return members().stream().map(MemberBean::getNumber).collect(Collectors.toList());
    }

    public void matchItems(Consumer<MemberBean> consumer) {
        members().forEach(consumer);
    }

    /** A filter on the member entity's ids. */
    public QFilter buildFilterByScope() {
        return new QFilter("id", "in", members().stream().map(MemberBean::getId).collect(Collectors.toList()));
    }

    private List<MemberBean> members() {
        EpbsMemberCache cache = EpbsMemberCacheHelper.get(modelId, dimNumber);
        ViewBean view = viewNumber == null ? null : EpbsModelCacheHelper.get(modelId).getView(dimNumber, viewNumber);
        List<MemberBean> inView = cache.getMembers().stream()
                .filter(m -> view == null || Objects.equals(view.getId(), m.getViewId())).collect(Collectors.toList());
        List<MemberBean> result = new ArrayList<>();
        if (propNumber != null) {
            EpbsPropCache props = EpbsPropCacheHelper.get(modelId, dimNumber);
            PropBean prop = props.getProp(propNumber);
            for (MemberBean m : inView) {
                for (MemberPropBean mp : props.getMemberPropList(m.getId())) {
                    if (prop != null && prop.getId().equals(mp.getPropertyId()) && mp.getPropValueBean() != null
                            && propValueNumber.equals(mp.getPropValueBean().getNumber())) {
                        result.add(m);
                    }
                }
            }
            return result;
        }
        MemberBean member = inView.stream().filter(m -> m.getNumber().equals(memberNumber)).findFirst().orElse(null);
        if (member == null) {
            return result;
        }
        RangeEnum scope = range == null ? RangeEnum.ONLY : range;
        if (scope == RangeEnum.ONLY || scope == RangeEnum.CHILDREN || scope == RangeEnum.ALL) {
            result.add(member);
        }
        if (scope != RangeEnum.ONLY) {
            addChildren(inView, member, scope == RangeEnum.CHILDREN || scope == RangeEnum.CHILDREN_EXCLUDE, scope == RangeEnum.LEAF, result);
        }
        if (scope == RangeEnum.LEAF && result.isEmpty()) {
            result.add(member);
        }
        return result;
    }

    private static void addChildren(List<MemberBean> inView, MemberBean parent, boolean directOnly, boolean leavesOnly,
            List<MemberBean> result) {
        for (MemberBean m : inView) {
            if (parent.getId().equals(m.getParentId())) {
                boolean leaf = inView.stream().noneMatch(c -> m.getId().equals(c.getParentId()));
                if (!leavesOnly || leaf) {
                    result.add(m);
                }
                if (!directOnly) {
                    addChildren(inView, m, false, leavesOnly, result);
                }
            }
        }
    }
}
