// Stand-in for the host platform's close callback: who hears that a child form closed, and under which action id.
package kd.bos.form;

import java.io.Serializable;
import java.util.function.Consumer;

import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.IFormPlugin;

public class CloseCallBack implements Serializable {
    private static final long serialVersionUID = 1L;
    private transient IFormPlugin plugin;
    private String className;
    private String actionId;
    private transient Consumer<ClosedCallBackEvent> handler;

    public CloseCallBack(IFormPlugin plugin, String actionId) {
        this.plugin = plugin;
        this.className = plugin == null ? null : plugin.getClass().getName();
        this.actionId = actionId;
    }

    public IFormPlugin getPlugin() {
        return plugin;
    }

    public String getClassName() {
        return className;
    }

    public String getActionId() {
        return actionId;
    }

    /** A control's own handler (a field's picker), heard instead of the plug-ins. */
    public Consumer<ClosedCallBackEvent> getHandler() {
        return handler;
    }

    public void setHandler(Consumer<ClosedCallBackEvent> handler) {
        this.handler = handler;
    }
}
