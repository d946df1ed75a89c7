// Stand-in for the host platform's dynamic property: a named, typed field of an entity.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty, Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    private final String type;

    public DynamicProperty(String name, String type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public String getName() {
        return name;
    }

    /** The value the data model stores when it is given this one: a text field keeps numbers as text. */
    public Object convert(Object value) {
        if ("locale".equals(type) && value instanceof String) {
            return new OrmLocaleValue((String) value);
        }
        return "text".equals(type) && value instanceof Number ? value.toString() : value;
    }

    /** The value a new row starts with. */
    public Object getDefaultValue() {
        switch (type) {
            case "text": return "";
            case "int": return 0;
            case "long": return 0L;
            case "decimal": return BigDecimal.ZERO;
            case "bool": return Boolean.FALSE;
            default: return null;
        }
    }
}
