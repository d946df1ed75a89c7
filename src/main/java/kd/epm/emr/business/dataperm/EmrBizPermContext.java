package kd.epm.emr.business.dataperm;

import kd.epm.epbs.business.permission.data.factory.IBizPermContext;
import kd.epm.epbs.common.enums.DataPermTypeEnum;

/**
 * A permission request of the report module: the model, the business object ("tplentity") and the
 * permission; the type says which records are asked for (2 catalogs, 3 template groups, 4 all groups).
 */
public class EmrBizPermContext implements IBizPermContext {
    /**
     * Fixed at construction; only the handler and the type can be set later.
     */
    private final Long modelId;
    private final String bizObject;
    private final DataPermTypeEnum permType;
    private EmrBizTmpManagerPermHandler handler;
    private int type;

    public EmrBizPermContext(Long modelId, String bizObject, DataPermTypeEnum permType) {
        this.modelId = modelId;
        this.bizObject = bizObject;
        this.permType = permType;
    }

    @Override
    public Long getModelId() {
        return modelId;
    }

    /**
     * Not passed to the constructor: the handler is attached after the context is built.
     */
    public void setHandler(EmrBizTmpManagerPermHandler handler) {
        this.handler = handler;
    }

    /**
     * One of 2 (catalogs), 3 (template groups) or 4 (all groups); until this is called the field
     * reads 0.
     */
    public void setType(int type) {
        this.type = type;
    }
}
