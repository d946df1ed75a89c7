// Replacement for the base module's message envelope between pages: target form, message and the sender its receivers skip.
package kd.epm.epbs.common.page;

import kd.epm.epbs.common.bean.IContext;

public class CommandParam {
    private final String targetFormId;
    private final IContext context;
    private String sender;

    public CommandParam(String targetFormId, IContext context, String sender) {
        this.targetFormId = targetFormId;
        this.context = context;
        this.sender = sender;
    }

    public IContext getContext() {
        return context;
    }

    /** The class of the plug-in that sent it; empty when every receiver hears it. */
    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }
}
