// Stand-in for the host platform's tree node query listener: the children of a node are asked for when it opens.
package kd.bos.form.control.events;

public interface TreeNodeQueryListener {
    void queryTreeNodeChildren(TreeNodeEvent evt);
}
