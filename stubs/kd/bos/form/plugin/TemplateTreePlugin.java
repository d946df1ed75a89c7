// Stand-in for the host platform's tree-beside-list plug-in of base data: the tree ("treeview") of the list's rows, its query shaped by the entity's controller.
package kd.bos.form.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.base.AbstractBasedataController;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.host.Metadata;
import kd.bos.list.IListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.list.TreeListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TemplateTreePlugin extends AbstractFormPlugin implements IListPlugin {
    private final TreeListView treeListView = new TreeListView();

    public TreeListView getTreeListView() {
        return treeListView;
    }

    /** Builds the tree: the controller the list form names adds its filters and order, then the rows become nodes under their parents. */
    @Override
    public void afterCreateNewData(EventObject e) {
        List<QFilter> filters = new ArrayList<>();
        String entity = ((ListView) getView()).getBillFormId();
        JSONObject form = Metadata.form(getView().getFormShowParameter().getFormId());
        String controller = (form == null ? Metadata.form(Metadata.listFormOf(entity)) : form).getString("controller");
        if (controller != null) {
            try {
                ((AbstractBasedataController) Class.forName(controller).getDeclaredConstructor().newInstance())
                        .buildBaseDataCoreFilter(new BaseDataCustomControllerEvent(this, filters));
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        }
        Map<String, TreeNode> nodes = new HashMap<>();
        List<DynamicObject> rows = QueryServiceHelper.query(entity, "id,name,parent", filters.toArray(new QFilter[0]),
                (String) treeListView.getTreeModel().getQueryParas().get("order"));
        for (DynamicObject row : rows) {
            nodes.put(row.getString("id"), new TreeNode(row.getString("parent"), row.getString("id"), row.getString("name")));
        }
        TreeView tree = getControl("treeview");
        tree.deleteAllNodes();
        for (DynamicObject row : rows) {
            TreeNode node = nodes.get(row.getString("id"));
            TreeNode parent = nodes.get(node.getParentid());
            if (parent == null) {
                tree.addNode(node);
            } else {
                parent.addChild(node);
            }
        }
    }
}
