// Replacement for the base module's message receiver: a plug-in that answers messages from other plug-ins.
package kd.epm.epbs.business.spi;

import kd.epm.epbs.common.bean.IContext;
import kd.epm.epbs.common.util.EpbsOperationResult;

public interface IConsumerService<Req, Resp> {
    EpbsOperationResult<Resp> receiveMessage(IContext context);
}
