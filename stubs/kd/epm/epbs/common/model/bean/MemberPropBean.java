// Replacement for the base module's member property bean (epbs_memberprop): the value a member has for a property.
package kd.epm.epbs.common.model.bean;

import java.io.Serializable;

public class MemberPropBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Long memberId;
    private final Long propertyId;
    private final PropValueBean propValueBean;

    public MemberPropBean(Long memberId, Long propertyId, PropValueBean propValueBean) {
        this.memberId = memberId;
        this.propertyId = propertyId;
        this.propValueBean = propValueBean;
    }

    public Long getMemberId() {
        return memberId;
    }

    public Long getPropertyId() {
        return propertyId;
    }

    /** The number of the value, or null when the member has none. */
    public String getPropValue() {
        return propValueBean == null ? null : propValueBean.getNumber();
    }

    public PropValueBean getPropValueBean() {
        return propValueBean;
    }
}
