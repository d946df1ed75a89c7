// Replacement for the base module's dimension bean: one stored dimension (epbs_dimension) of a model.
package kd.epm.epbs.common.model.bean;

import kd.bos.dataentity.entity.DynamicObject;

public class DimensionBean extends BaseBean {
    private static final long serialVersionUID = 1L;
    private final Long modelId;
    private final String shortNumber;
    private final int dseq;
    private final Long dimTypeId;
    private final String noneMemberNumber;

    public DimensionBean(DynamicObject row) {
        super(row);
        this.modelId = row.getLong("model_id");
        this.shortNumber = row.getString("shortnumber");
        this.dseq = row.getInt("dseq");
        this.dimTypeId = row.getLong("dtypeid_id");
        this.noneMemberNumber = row.getString("nonemembernumber");
    }

    public Long getModelId() {
        return modelId;
    }

    public String getShortNumber() {
        return shortNumber;
    }

    public int getDseq() {
        return dseq;
    }

    public Long getDimTypeId() {
        return dimTypeId;
    }

    /** The number of the dimension's "none" member, the one that stands for no distinction. */
    public String getNoneMemberNumber() {
        return noneMemberNumber;
    }
}
