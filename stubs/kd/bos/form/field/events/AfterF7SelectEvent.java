// Stand-in for the host platform's after-F7 event: the picker's choice has been written to the field.
package kd.bos.form.field.events;

import java.util.EventObject;

public class AfterF7SelectEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final transient Object returnData;

    public AfterF7SelectEvent(Object source, Object returnData) {
        super(source);
        this.returnData = returnData;
    }
}
