// Stand-in for the host platform's spread control: a client event goes to the view's spread action service.
package kd.bos.form.spread;

import kd.bos.host.FormHost;

import java.lang.reflect.InvocationTargetException;

import kd.bos.form.control.Control;
import kd.bos.form.spread.event.ISpreadAction;
import kd.bos.form.spread.event.SpreadEvent;

public class Spread extends Control {
    private SpreadPostDataInfo postDataInfo = new SpreadPostDataInfo();

    public SpreadPostDataInfo getPostDataInfo() {
        return postDataInfo;
    }

    /**
     * The client raises an event (askExecute, updateCellValue, selectedSpread, f7Click,
     * invokePluginMethod, ...): the spread action service's public method of that name gets it.
     */
    public void fireClientEvent(String method, SpreadPostDataInfo data) {
        FormHost.request(getView(), () -> {
            this.postDataInfo = data;
            ISpreadAction action = getView().getService(ISpreadAction.class);
            try {
                action.getClass().getMethod(method, SpreadEvent.class).invoke(action, new SpreadEvent(this, data));
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException) {
                    throw (RuntimeException) e.getCause();
                }
                throw new IllegalStateException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("spread event " + method, e);
            }
        });
    }
}
