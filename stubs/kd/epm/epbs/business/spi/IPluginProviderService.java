// Replacement for the base module's message sender: a plug-in's message goes to the receiving plug-ins of a page.
package kd.epm.epbs.business.spi;

import kd.bos.form.IFormView;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.mvc.form.FormView;
import kd.epm.epbs.common.bean.IContext;
import kd.epm.epbs.common.page.CommandParam;
import kd.epm.epbs.common.page.InteractivePageUtil;
import kd.epm.epbs.common.util.EpbsOperationResult;

public interface IPluginProviderService<Req, Resp> {
    IFormView getView();

    /** To the receivers of this plug-in's own page. */
    default EpbsOperationResult<Resp> sendMessage(IContext context) {
        return sendMessage(getView().getFormShowParameter().getFormId(), context);
    }

    /** To the receivers of the page of this form (this page or a shown child); the last answer, or an empty one. */
    @SuppressWarnings("unchecked")
    default EpbsOperationResult<Resp> sendMessage(String formId, IContext context) {
        CommandParam param = createCommandParam(formId, context);
        IFormView page = InteractivePageUtil.findPage(getView(), formId);
        EpbsOperationResult<Resp> answer = null;
        if (page instanceof FormView) {
            for (IFormPlugin p : ((FormView) page).getPlugins()) {
                if (p instanceof IConsumerService && !p.getClass().getName().equals(param.getSender())) {
                    answer = ((IConsumerService<Req, Resp>) p).receiveMessage(param.getContext());
                }
            }
        }
        return answer == null ? new EpbsOperationResult<>() : answer;
    }

    default CommandParam createCommandParam(String targetFormId, IContext context) {
        return new CommandParam(targetFormId, context, getClass().getName());
    }
}
