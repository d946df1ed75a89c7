// Replacement for the base module's tree builder: builds a root node into a tree view and keeps it in the page cache.
package kd.epm.epbs.common.tree;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IPageCache;
import kd.bos.form.control.TreeView;
import kd.epm.epbs.common.util.ObjectSerialUtil;

public abstract class AbstractTreeBuilder {
    public static final String CACHE_ROOT = "tree_root_";
    private TreeContext context;
    private TreeNode root;
    private TreeView treeView;

    protected AbstractTreeBuilder() {
    }

    public void setContext(TreeContext context) {
        this.context = context;
    }

    /** The root node with its children. */
    protected abstract TreeNode createRoot();

    /** Shows the tree in the view, focuses the context's node (or the root) and keeps the root in the page cache. */
    public AbstractTreeBuilder buildTree(TreeView view) {
        this.treeView = view;
        this.root = createRoot();
        view.deleteAllNodes();
        view.addNode(root);
        view.setRootVisible(context == null || context.getTreeBooleanProp(TreePropEnum.TREEVIEW_RootVisible, true));
        TreeNode focus = context == null ? null : root.getTreeNode(context.getFocusTreeId());
        if (focus != null || context == null || context.getTreeBooleanProp(TreePropEnum.DEFAULT_SELECT_ROOT, true)) {
            view.focusNode(focus == null ? root : focus);
        }
        cacheRoot(view, root);
        return this;
    }

    public TreeNode getRoot() {
        return root;
    }

    /** Clicks the context's focus node (or the root) in the built tree, as a user would. */
    public void nodeClick() {
        String id = context == null || context.getFocusTreeId() == null ? root.getId() : context.getFocusTreeId();
        TreeNode node = root.getTreeNode(id);
        treeView.treeNodeClick(node == null ? null : node.getParentid(), id);
    }

    private static IPageCache pageCache(TreeView view) {
        return view.getView().getService(IPageCache.class);
    }

    public static void cacheRoot(TreeView view, TreeNode root) {
        pageCache(view).put(CACHE_ROOT + view.getKey(), ObjectSerialUtil.toByteSerialized(root));
    }

    /** The root last built into this tree view, or null. */
    public static TreeNode getRootWithCache(TreeView view) {
        return ObjectSerialUtil.deSerializedBytes(pageCache(view).get(CACHE_ROOT + view.getKey()));
    }

    /** The ids of the nodes below this one, and its own first when asked. */
    public static List<String> getAllChildNodeIds(TreeNode node, boolean self) {
        List<String> ids = new ArrayList<>();
        if (node == null) {
            return ids;
        }
        if (self) {
            ids.add(node.getId());
        }
        if (node.getChildren() != null) {
            for (TreeNode child : node.getChildren()) {
                ids.addAll(getAllChildNodeIds(child, true));
            }
        }
        return ids;
    }
}
