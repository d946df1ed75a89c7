// Stand-in for the host platform's before-operation event (cancellable).
package kd.bos.form.events;

import kd.bos.form.operate.FormOperate;

public class BeforeDoOperationEventArgs extends CancelEventArgs {
    private static final long serialVersionUID = 1L;

    public BeforeDoOperationEventArgs(FormOperate source) {
        super(source);
    }
}
