// Replacement for the base module's tree search: focuses the next (or previous) node whose number or name holds the text.
package kd.epm.epbs.common.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;

public class TreeSearchHelper {
    private final TreeView treeView;
    private final String text;
    private boolean up;

    public TreeSearchHelper(TreeView treeView, String text) {
        this.treeView = treeView;
        this.text = text;
    }

    public void setMoveUp() {
        this.up = true;
    }

    /** Focuses the next match after the focused node, going round; no match gives a tip. */
    public void search() {
        List<TreeNode> nodes = new ArrayList<>();
        treeView.getNodes().forEach(n -> flatten(n, nodes));
        if (up) {
            Collections.reverse(nodes);
        }
        String focus = treeView.getTreeState().getFocusNodeId();
        int start = 0;
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.get(i).getId().equals(focus)) {
                start = i + 1;
            }
        }
        for (int k = 0; k < nodes.size(); k++) {
            TreeNode node = nodes.get((start + k) % nodes.size());
            if (matches(node)) {
                treeView.focusNode(node);
                return;
            }
        }
        treeView.getView().showTipNotification(ResManager.loadKDString("未找到匹配项", "TreeSearchHelper_0", "epm-epbs-common"));
    }

    private boolean matches(TreeNode node) {
        String all = (node.getText() == null ? "" : node.getText()) + " " + (node.getLongText() == null ? "" : node.getLongText());
        return all.toLowerCase().contains(text.toLowerCase());
    }

    private static void flatten(TreeNode node, List<TreeNode> into) {
        into.add(node);
        if (node.getChildren() != null) {
            node.getChildren().forEach(c -> flatten(c, into));
        }
    }
}
