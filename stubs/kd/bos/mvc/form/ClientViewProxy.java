// Stand-in for the host platform's client proxy: records each call meant for the browser.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IClientViewProxy;

public class ClientViewProxy implements IClientViewProxy {
    private final List<Object[]> calls = new ArrayList<>();
    private final Map<String, Object> viewStates = new HashMap<>();

    @Override
    public void invokeControlMethod(String key, String methodName, Object... args) {
        Object[] call = new Object[args.length + 2];
        call[0] = key;
        call[1] = methodName;
        System.arraycopy(args, 0, call, 2, args.length);
        calls.add(call);
    }

    @Override
    public Object getViewState(String key) {
        return viewStates.get(key);
    }

    /** The client reports the state of a control. */
    public void setViewState(String key, Object state) {
        viewStates.put(key, state);
    }

    @Override
    public List<Object[]> getCalls() {
        return calls;
    }
}
