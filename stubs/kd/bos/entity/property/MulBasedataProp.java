// Stand-in for the host platform's multi-select reference property: a collection of rows, each holding one referenced id in `fbasedataid`.
package kd.bos.entity.property;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MulBasedataProp extends DynamicProperty {
    private static final long serialVersionUID = 1L;
    private final DynamicObjectType itemType;

    public MulBasedataProp(String name, String baseEntityId) {
        super(name, "mulbasedata");
        itemType = new DynamicObjectType(name);
        itemType.registerProperty(new DynamicProperty("id", "long"));
        itemType.registerProperty(new BasedataProp("fbasedataid", baseEntityId));
    }

    @Override
    public Object getDefaultValue() {
        return new DynamicObjectCollection(itemType, null);
    }

    /** Referenced rows or ids become item rows that point at them. */
    @Override
    public Object convert(Object value) {
        DynamicObjectCollection items = new DynamicObjectCollection(itemType, null);
        if (value instanceof Collection) {
            for (Object ref : (Collection<?>) value) {
                items.addNew().set("fbasedataid", ref instanceof DynamicObject && ((DynamicObject) ref).getDataEntityType() == itemType
                        ? ((DynamicObject) ref).getRaw("fbasedataid") : ref);
            }
        }
        return items;
    }
}
