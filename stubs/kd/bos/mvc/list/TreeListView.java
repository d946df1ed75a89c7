// Stand-in for the host platform's tree list view: its tree model.
package kd.bos.mvc.list;

public class TreeListView {
    private final TreeListModel treeModel = new TreeListModel();

    public TreeListModel getTreeModel() {
        return treeModel;
    }
}
