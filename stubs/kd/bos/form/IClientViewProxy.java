// Stand-in for the host platform's client proxy: calls meant for the browser, recorded.
package kd.bos.form;

import java.util.List;

public interface IClientViewProxy {
    void invokeControlMethod(String key, String methodName, Object... args);

    void addAction(String actionName, Object param);

    /** Each call as {key, method, args...}, in order. */
    List<Object[]> getCalls();
}
