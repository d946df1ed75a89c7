// Stand-in for the host platform's tree node event (cancellable).
package kd.bos.form.control.events;

import kd.bos.form.events.CancelEventArgs;

public class TreeNodeEvent extends CancelEventArgs {
    private static final long serialVersionUID = 1L;
    private final Object parentNodeId;
    private final Object nodeId;

    public TreeNodeEvent(Object source, Object parentNodeId, Object nodeId) {
        super(source);
        this.parentNodeId = parentNodeId;
        this.nodeId = nodeId;
    }

    public Object getParentNodeId() {
        return parentNodeId;
    }

    public Object getNodeId() {
        return nodeId;
    }
}
