// Stand-in for the host platform's reference (base data) property: it stores the referenced row's id.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BasedataProp extends DynamicProperty {
    private static final long serialVersionUID = 1L;
    private final String baseEntityId;

    public BasedataProp(String name, String baseEntityId) {
        super(name, "ref");
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    /** The field of the referenced entity that holds its number. */
    public String getNumberProp() {
        // Fixed here; the platform reads it from metadata.
        return "number";
    }

    /** The field of the referenced entity that is shown. */
    public String getDisplayProp() {
        return "name";
    }
}
