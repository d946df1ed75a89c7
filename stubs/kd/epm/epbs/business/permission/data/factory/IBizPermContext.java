// Replacement for the base module's business permission request: which model, business object and permission are asked for.
package kd.epm.epbs.business.permission.data.factory;

public interface IBizPermContext {
    Long getModelId();
}
