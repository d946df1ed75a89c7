// Stand-in for the host platform's tree view: the nodes shown, the focused and checked nodes, and node clicks.
package kd.bos.form.control;

import kd.bos.host.FormHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.TreeNodeQueryListener;

public class TreeView extends Control {
    private final List<TreeNode> nodes = new ArrayList<>();
    private final List<TreeNodeClickListener> clickListeners = new ArrayList<>();
    private final List<TreeNodeCheckListener> checkListeners = new ArrayList<>();
    private final List<TreeNodeQueryListener> queryListeners = new ArrayList<>();
    private final TreeState state = new TreeState();
    private boolean rootVisible = true;

    public void addNode(TreeNode node) {
        nodes.add(node);
    }

    public void deleteAllNodes() {
        nodes.clear();
    }

    /** The top nodes shown. */
    public List<TreeNode> getNodes() {
        return nodes;
    }

    /** The node of this id among the shown nodes, or null. */
    public TreeNode findNode(String id) {
        for (TreeNode n : nodes) {
            TreeNode found = n.getTreeNode(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public void setRootVisible(boolean rootVisible) {
        this.rootVisible = rootVisible;
    }

    public boolean isRootVisible() {
        return rootVisible;
    }

    public void focusNode(TreeNode node) {
        state.focusNode = node == null ? null : nodeMap(node);
    }

    public void checkNode(TreeNode node) {
        state.checkedNodes.put(node.getId(), nodeMap(node));
    }

    public void uncheckNodes(List<String> ids) {
        for (String id : ids) {
            state.checkedNodes.remove(id);
        }
    }

    private static Map<String, Object> nodeMap(TreeNode node) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", node.getId());
        map.put("parentid", node.getParentid());
        map.put("text", node.getText());
        map.put("isParent", !node.isLeaf());
        return map;
    }

    /** A user checks (or unchecks) a node: the checked nodes change, then treeNodeCheck to every listener. */
    public void checkNode(String nodeId, boolean checked) {
        TreeNode node = findNode(nodeId);
        if (checked && node != null) {
            checkNode(node);
        } else if (!checked) {
            uncheckNodes(List.of(nodeId));
        }
        TreeNodeCheckEvent e = new TreeNodeCheckEvent(this, node == null ? null : node.getParentid(), nodeId, checked);
        for (TreeNodeCheckListener l : new ArrayList<>(checkListeners)) {
            l.treeNodeCheck(e);
        }
    }

    public void addTreeNodeCheckListener(TreeNodeCheckListener listener) {
        if (!checkListeners.contains(listener)) {
            checkListeners.add(listener);
        }
    }

    public void addTreeNodeQueryListener(TreeNodeQueryListener listener) {
        if (!queryListeners.contains(listener)) {
            queryListeners.add(listener);
        }
    }

    /** A user opens a node: queryTreeNodeChildren to every listener. */
    public void expandNode(String nodeId) {
        TreeNode node = findNode(nodeId);
        TreeNodeEvent e = new TreeNodeEvent(this, node == null ? null : node.getParentid(), nodeId);
        for (TreeNodeQueryListener l : new ArrayList<>(queryListeners)) {
            l.queryTreeNodeChildren(e);
        }
    }

    public TreeState getTreeState() {
        return state;
    }

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        if (!clickListeners.contains(listener)) {
            clickListeners.add(listener);
        }
    }

    /** A user's click on a node: it gets the focus, then treeNodeClick to every listener. */
    public void treeNodeClick(String parentId, String nodeId) {
        FormHost.request(getView(), () -> {
            TreeNode node = findNode(nodeId);
            if (node != null) {
                focusNode(node);
            }
            TreeNodeEvent e = new TreeNodeEvent(this, parentId, nodeId);
            for (TreeNodeClickListener l : new ArrayList<>(clickListeners)) {
                l.treeNodeClick(e);
            }
        });
    }

    public static class TreeState {
        private Map<String, Object> focusNode;
        private final Map<String, Map<String, Object>> checkedNodes = new LinkedHashMap<>();

        public Map<String, Object> getFocusNode() {
            return focusNode;
        }

        public String getFocusNodeId() {
            return focusNode == null ? null : (String) focusNode.get("id");
        }

        public List<Map<String, Object>> getCheckedNodes() {
            return new ArrayList<>(checkedNodes.values());
        }
    }

    @Override
    public void clearListeners() {
        super.clearListeners();
        clickListeners.clear();
        checkListeners.clear();
        queryListeners.clear();
    }
}
