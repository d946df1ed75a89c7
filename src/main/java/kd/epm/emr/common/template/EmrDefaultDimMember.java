/*
 * Adds constructors to DefaultDimMember that fill its inherited fields. Each overload chains to
 * the shorter one, then adds scope, and finally view id, view number and parent number.
 */
package kd.epm.emr.common.template;

import kd.epm.epbs.common.model.DefaultDimMember;

/** A member as the template and report keep it. */
public class EmrDefaultDimMember extends DefaultDimMember {
    private static final long serialVersionUID = 1L;

    public EmrDefaultDimMember() {
    }

    public EmrDefaultDimMember(Long id, String name, String number) {
        this.id = id;
        this.name = name;
        this.number = number;
    }

    /**
     * Since scope is an int, this overload always sets it, while the shorter ones leave the
     * parent's value.
     */
    public EmrDefaultDimMember(Long id, String name, String number, int scope) {
        this(id, name, number);
        this.scope = scope;
    }

    public EmrDefaultDimMember(Long id, String name, String number, int scope, Long viewId, String viewNumber,
            String parentNum) {
        this(id, name, number, scope);
        this.viewId = viewId;
        this.viewNumber = viewNumber;
        this.parentNum = parentNum;
    }
}
