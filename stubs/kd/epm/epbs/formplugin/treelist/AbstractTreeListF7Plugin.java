// Replacement for the base module's tree-and-list plug-in: a tree (treeviewap) built by the subclass's builder beside a bill list (billlistap).
package kd.epm.epbs.formplugin.treelist;

import java.util.EventObject;

import kd.bos.exception.KDBizException;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.epm.epbs.business.permission.model.ModelPermHelper;
import kd.epm.epbs.common.tree.AbstractTreeBuilder;
import kd.epm.epbs.common.tree.DynamicTreeContext;
import kd.epm.epbs.formplugin.AbstractBaseListPlugin;

public abstract class AbstractTreeListF7Plugin extends AbstractBaseListPlugin implements TreeNodeClickListener, BeforeF7SelectListener {
    protected static final String TREE_VIEW = "treeviewap";
    protected static final String BILL_LIST = "billlistap";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        treeView().addTreeNodeClickListener(this);
        addItemClickListeners("toolbarap");
    }

    /** Builds the tree once the form's data is there. */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        initTree();
    }

    protected abstract DynamicTreeContext getDynamicTreeContext();

    protected abstract AbstractTreeBuilder getTreeBuilder(DynamicTreeContext context);

    /** Builds the tree anew into the tree view. */
    public void initTree() {
        getTreeBuilder(getDynamicTreeContext()).buildTree(treeView());
    }

    /** A node click shows the list of that node. */
    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        getBillList().refresh();
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
    }

    private TreeView treeView() {
        return getControl(TREE_VIEW);
    }

    public BillList getBillList() {
        return getControl(BILL_LIST);
    }

    public Object getValue(String key) {
        return getModel().getValue(key);
    }

    /** The id of the focused tree node, or null. */
    public String getFocusNodeId() {
        return treeView().getTreeState().getFocusNodeId();
    }

    public Object getFocusRowPkId() {
        return getBillList().getFocusRowPkId();
    }

    /** The model chosen in the form's `model` field, or the opener's. */
    @Override
    public long getModelId() {
        if (getModel().getDataEntityType().getProperty("model") != null) {
            Object id = getValue("model_id");
            return id == null ? 0L : Long.parseLong(id.toString());
        }
        return super.getModelId();
    }

    /** The model picker: the list of models. */
    protected ListShowParameter getModelF7Param() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("epbs_model");
        return parameter;
    }

    /** Refuses the operation when the user lacks its permission in the form's model. */
    protected void checkOperationPerm(String operationKey) {
        if (!ModelPermHelper.checkPermission(getModelId(), getBizAppId(), getView().getFormShowParameter().getFormId(), operationKey)) {
            throw new KDBizException(operationKey);
        }
    }
}
