// Replacement for the base module's picker tree helpers: a plug-in hears a tree's node clicks, openings and checks.
package kd.epm.epbs.common.member.f7.tree;

import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeQueryListener;

public final class BaseTreeBuilder {
    private BaseTreeBuilder() {
    }

    /** Click listener, and query listener when the plug-in is one. */
    public static void registerNodeListener(TreeView treeView, TreeNodeClickListener listener) {
        treeView.addTreeNodeClickListener(listener);
        if (listener instanceof TreeNodeQueryListener) {
            treeView.addTreeNodeQueryListener((TreeNodeQueryListener) listener);
        }
    }

    public static void registerNodeCheckListener(TreeView treeView, TreeNodeCheckListener listener) {
        treeView.addTreeNodeCheckListener(listener);
    }
}
