// Replacement for the base module's property cache: the properties of one dimension, their values and the members' values.
package kd.epm.epbs.common.model.cache;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.RowPaths;
import kd.epm.epbs.common.model.bean.MemberPropBean;
import kd.epm.epbs.common.model.bean.PropBean;
import kd.epm.epbs.common.model.bean.PropValueBean;

public class EpbsPropCache {
    public static final String PROP_ENTITY = "emr_propertydefined";
    public static final String PROP_VALUE_ENTITY = "emr_propertydefinedvalue";
    public static final String MEMBER_PROP_ENTITY = "epbs_memberprop";
    private final Map<Long, PropBean> props = new LinkedHashMap<>();
    private final Map<Long, PropValueBean> values = new LinkedHashMap<>();
    private final Long dimensionId;

    public EpbsPropCache(long modelId, Long dimensionId) {
        this.dimensionId = dimensionId;
        QFilter filter = new QFilter("model", "=", modelId).and("dimension", "=", dimensionId);
        for (DynamicObject row : RowPaths.filter(PROP_ENTITY, filter.toArray())) {
            PropBean prop = new PropBean(row);
            props.put(prop.getId(), prop);
        }
        if (!props.isEmpty()) {
            for (DynamicObject row : RowPaths.filter(PROP_VALUE_ENTITY, new QFilter("propertyid", "in", new ArrayList<>(props.keySet())).toArray())) {
                PropValueBean value = new PropValueBean(row);
                values.put(value.getId(), value);
                props.get(value.getPropId()).addPropValue(value);
            }
        }
    }

    public PropBean getProp(Long id) {
        return props.get(id);
    }

    /** The property of this number, or null. */
    public PropBean getProp(String number) {
        for (PropBean prop : props.values()) {
            if (prop.getNumber().equals(number)) {
                return prop;
            }
        }
        return null;
    }

    public PropValueBean getPropValue(Long valueId) {
        return values.get(valueId);
    }

    /** The values this member has for the properties of the dimension. */
    public List<MemberPropBean> getMemberPropList(Long memberId) {
        List<MemberPropBean> list = new ArrayList<>();
        QFilter filter = new QFilter("member", "=", memberId).and("dimension", "=", dimensionId);
        for (DynamicObject row : RowPaths.filter(MEMBER_PROP_ENTITY, filter.toArray())) {
            list.add(new MemberPropBean(memberId, row.getLong("property_id"), values.get(row.getLong("propertyvalue_id"))));
        }
        return list;
    }
}
