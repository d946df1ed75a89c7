// Replacement for the base module's main-dimension member of a relation data row: the member it was loaded from.
package kd.epm.epbs.common.model.bean.relation;

import java.io.Serializable;

import kd.epm.epbs.common.model.bean.MemberBean;

public class RelationBaseEntityObject implements Serializable {
    private static final long serialVersionUID = 1L;
    private MemberBean member;

    public void loadSimpleDynamicObject(MemberBean member) {
        this.member = member;
    }
}
