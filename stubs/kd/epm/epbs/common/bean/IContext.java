// Replacement for the base module's message between plug-ins: an operation key and its data.
package kd.epm.epbs.common.bean;

public interface IContext {
    String getOpKey();

    Object getData();
}
