// Stand-in for the host platform's property collection: properties by name, in declared order.
package kd.bos.dataentity.metadata.clr;

import java.util.LinkedHashMap;
import java.util.stream.Stream;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection extends LinkedHashMap<String, IDataEntityProperty> {
    private static final long serialVersionUID = 1L;

    public void add(IDataEntityProperty property) {
        put(property.getName(), property);
    }

    /** The properties, in declared order. */
    public Stream<IDataEntityProperty> stream() {
        return values().stream();
    }
}
