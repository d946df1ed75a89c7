/*
 * A plain serializable bean that pairs a viewpoint dimension with one member. The setters replace
 * each reference, and the getters return it as stored, which is null until it is set.
 */
package kd.epm.emr.business.template.viewpointdim;

import java.io.Serializable;

import kd.epm.emr.business.template.dimension.IDimension;
import kd.epm.epbs.common.model.IDimensionMember;

public class DefaultViewPointDimensionEntry implements IViewPointDimensionEntry, Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Java serialization of the entry succeeds only if the objects held here are serializable too.
     */
    private IDimension dimension;
    private IDimensionMember member;

    @Override
    public IDimension getDimension() {
        return dimension;
    }

    @Override
    public void setDimension(IDimension dimension) {
        this.dimension = dimension;
    }

    @Override
    public IDimensionMember getMember() {
        return member;
    }

    @Override
    public void setMember(IDimensionMember member) {
        this.member = member;
    }
}
