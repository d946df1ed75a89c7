// Stand-in for the host platform's base data query event: the asking plug-in and the filters of the query, which the controller may add to.
package kd.bos.form.field.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class BaseDataCustomControllerEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final transient List<QFilter> qfilters;

    public BaseDataCustomControllerEvent(Object source, List<QFilter> qfilters) {
        super(source);
        this.qfilters = qfilters;
    }

    public List<QFilter> getQfilters() {
        return qfilters;
    }
}
