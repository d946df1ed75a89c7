// Stand-in for the host platform's client proxy: calls meant for the browser, recorded.
package kd.bos.form;

import java.util.List;

public interface IClientViewProxy {
    void invokeControlMethod(String key, String methodName, Object... args);

    /** What the client last reported of a control (a spread's "selections"), or null. */
    Object getViewState(String key);

    /** Each call as {key, method, args...}, in order. */
    List<Object[]> getCalls();
}
