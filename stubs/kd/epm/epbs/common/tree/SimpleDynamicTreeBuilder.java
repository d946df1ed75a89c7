// Replacement for the base module's simple tree builder: a tree of the rows of one entity, linked by their parent field.
package kd.epm.epbs.common.tree;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.entity.tree.TreeNode;
import kd.bos.servicehelper.QueryServiceHelper;

public class SimpleDynamicTreeBuilder<C extends DynamicTreeContext> extends AbstractTreeBuilder {
    public static final String VIRTUAL_ROOT = "root";
    protected C _cxt;

    public SimpleDynamicTreeBuilder() {
    }

    public SimpleDynamicTreeBuilder(C context) {
        setContext(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setContext(TreeContext context) {
        super.setContext(context);
        this._cxt = (C) context;
    }

    /** The nodes by parent id: every row of the context's entity under its filters and order. */
    protected Map<String, List<TreeNode>> queryTreeNode() {
        Map<String, List<TreeNode>> map = new LinkedHashMap<>();
        try (DataSet ds = QueryServiceHelper.queryDataSet(getClass().getName(), _cxt.getBaseEntityId(), _cxt.getSelectFields(),
                _cxt.getqFilters(), _cxt.getOrderby())) {
            for (Row row : ds) {
                TreeNode node = newTreeNode(row);
                node.setData(_cxt.getBaseEntityId());
                map.computeIfAbsent(node.getParentid(), k -> new ArrayList<>()).add(node);
            }
        }
        new ArrayList<>(map.keySet()).forEach(parentId -> recursionTree(map.get(parentId), map));
        return map;
    }

    /** A node of a row with fields id, parent (its id), number and name. */
    protected TreeNode newTreeNode(Row row) {
        Object parent = row.get("parent");
        String parentId = parent == null || "0".equals(parent.toString()) ? "" : parent.toString();
        TreeNode node = new TreeNode(parentId, row.getString("id"), TreeBuilderUtils.getShowText(_cxt.getShowTypeEnum(), row));
        node.setLongText(row.getString("number") + " " + row.getString("name"));
        return node;
    }

    /** Hangs the children of each node under it. */
    protected void recursionTree(List<TreeNode> nodes, Map<String, List<TreeNode>> map) {
        if (nodes == null) {
            return;
        }
        for (TreeNode node : nodes) {
            List<TreeNode> children = map.get(node.getId());
            if (children != null && node.getChildren() == null) {
                node.setChildren(new ArrayList<>(children));
            }
        }
    }

    /** The one top node when there is one (named by the context's root name), else a virtual root over all top nodes. */
    @Override
    protected TreeNode createRoot() {
        Map<String, List<TreeNode>> map = queryTreeNode();
        List<String> ids = new ArrayList<>();
        map.values().forEach(list -> list.forEach(n -> ids.add(n.getId())));
        List<TreeNode> tops = new ArrayList<>();
        map.forEach((parentId, list) -> {
            if (!ids.contains(parentId)) {
                tops.addAll(list);
            }
        });
        TreeNode root;
        if (tops.size() == 1) {
            root = tops.get(0);
        } else {
            root = new TreeNode("", VIRTUAL_ROOT, _cxt.getRootName());
            tops.forEach(root::addChild);
        }
        if (_cxt.getRootName() != null) {
            root.setText(_cxt.getRootName());
        }
        root.setIsOpened(true);
        return root;
    }
}
