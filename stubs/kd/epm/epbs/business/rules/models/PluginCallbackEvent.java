// Replacement for the base module's message to the rule designer's client control.
package kd.epm.epbs.business.rules.models;

public class PluginCallbackEvent<T> {
    public String dataType;
    public T data;
    public String primaryKey;

    public PluginCallbackEvent() {
    }

    public PluginCallbackEvent(String dataType, T data) {
        this.dataType = dataType;
        this.data = data;
    }

    public PluginCallbackEvent(String dataType, T data, String primaryKey) {
        this(dataType, data);
        this.primaryKey = primaryKey;
    }
}
