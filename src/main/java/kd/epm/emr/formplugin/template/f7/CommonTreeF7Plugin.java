/*
 * Drives the left tree of the same picker. After new data, it copies the showtype value into the
 * context and builds the tree with the builder from CommonLeftTreeF7Helper. Changing showtype
 * stores the new value and rebuilds the tree. Checking or unchecking a node sends a "nodeSync"
 * message carrying that node and every currently checked node, which CommonRightF7Plugin consumes.
 * "delRowSyncNode" messages coming back uncheck the listed ids. Enter in the search box and the
 * treeup/treedown buttons step through matching nodes via TreeSearchHelper.
 */
package kd.epm.emr.formplugin.template.f7;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.Control;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.TreeNodeQueryListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.epbs.business.spi.IConsumerService;
import kd.epm.epbs.business.spi.IPluginProviderService;
import kd.epm.epbs.common.bean.EpbsContext;
import kd.epm.epbs.common.bean.IContext;
import kd.epm.epbs.common.enums.ShowTypeEnum;
import kd.epm.epbs.common.member.f7.tree.BaseTreeBuilder;
import kd.epm.epbs.common.page.CommandParam;
import kd.epm.epbs.common.tree.AbstractTreeBuilder;
import kd.epm.epbs.common.tree.TreeSearchHelper;
import kd.epm.epbs.common.util.EpbsOperationResult;

import org.apache.commons.lang3.StringUtils;

/**
 * 公共通用树F7回调插件
 */
public class CommonTreeF7Plugin extends AbstractFormPlugin implements
        TreeNodeClickListener,
        TreeNodeQueryListener,
        TreeNodeCheckListener,
        SearchEnterListener, IPluginProviderService, IConsumerService {
    public static final Log log = LogFactory.getLog(CommonTreeF7Plugin.class);

    private TreeNodeCheckEvent evt;

    /**
     * Deserialized from the show parameter on the first getCtx call. The show type is set on this
     * object before every tree build.
     */
    private TplTreeF7Context context;

    @Override
    public void initialize() {
        super.initialize();
        Search search = this.getControl("treesearch");
        if (search != null) {
            search.addEnterListener(this);
        }

        addClickListeners("treeup", "treedown");

        TreeView treeView = this.getControl("lefttree");
        if (treeView != null) {
            // Hooks this plugin into the tree as node listener and check listener through
            // BaseTreeBuilder, so treeNodeCheck and the other callbacks are reached.
            BaseTreeBuilder.registerNodeListener(treeView, this);
            BaseTreeBuilder.registerNodeCheckListener(treeView, this);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The show type is set first because getTreeBuilder hands this same context object to the
        // builder inside initLeftTree.
        getCtx().setShowTypeEnum(ShowTypeEnum.getShowTypeByValue((String) this.getModel().getValue("showtype")));
        //初始化左树
        initLeftTree();
    }

    protected void initLeftTree() {
        // Each call creates a new builder by reflection and rebuilds the whole tree.
        AbstractTreeBuilder builder = CommonLeftTreeF7Helper.getTreeBuilder(getView(), getCtx());
        TreeView treeView = this.getControl("lefttree");
        builder.buildTree(treeView);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        switch (evt.getProperty().getName()) {
            case "showtype":
                comboShowType(evt);
                break;
            default:
                break;
        }
    }

    protected TplTreeF7Context getCtx() {
        if (context == null) {
            this.context = CommonLeftTreeF7Helper.getCtx(this.getView());
        }
        return this.context;
    }

    protected void comboShowType(PropertyChangedArgs evt) {
        ChangeData[] changeData = evt.getChangeSet();
        // A cleared or empty change set is ignored, so the tree keeps its last show type.
        if (changeData != null && changeData.length != 0 && changeData[0].getNewValue() != null) {
            log.info("begin-showType.");
            try {
                getCtx().setShowTypeEnum(ShowTypeEnum.getShowTypeByValue(evt.getChangeSet()[0].getNewValue().toString()));
                initLeftTree();
            } finally {
                log.info("end-showType.");
            }
        }
    }


    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String clickKey = ((Control) evt.getSource()).getKey();
        switch (clickKey) {
            case "treeup":
            case "treedown":
                Search search = this.getControl("treesearch");
                // Does nothing on an empty search key. treedown searches downward and treeup
                // searches upward from the current position.
                if (search != null && StringUtils.isNotEmpty(search.getSearchKey())) {
                    searchTree(search.getSearchKey(), "treedown".equals(clickKey));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        String nodeId = (String) evt.getNodeId();
        if (StringUtils.isNotEmpty(nodeId)) {
            ;
        }
    }

    @Override
    public void treeNodeDoubleClick(TreeNodeEvent evt) {

    }

    @Override
    public void queryTreeNodeChildren(TreeNodeEvent evt) {
        AbstractTreeBuilder treeBuilder = CommonLeftTreeF7Helper.getTreeBuilder(getView(), getCtx());
        TreeView treeView = this.getControl("lefttree");
    }

    @Override
    public void treeNodeCheck(TreeNodeCheckEvent evt) {
        boolean checked = evt.getChecked();
        String nodeId = (String) evt.getNodeId();
        ;
        // The root node is ignored, so checking it sends no message.
        if (nodeId != null && !"root".equals(nodeId)) {
            TreeView treeView = (TreeView) evt.getSource();
            TreeView.TreeState treeState = treeView.getTreeState();
            List<Map<String, Object>> checkedNodes = treeState.getCheckedNodes();
            // The cached root is used to map each checked node's id, and the clicked node's id, to
            // full TreeNode objects for the message.
            TreeNode root = AbstractTreeBuilder.getRootWithCache(treeView);
            List<TreeNode> nodes = checkedNodes.stream().map(e -> root.getTreeNode(e.get("id").toString())).collect(Collectors.toList());
            Map<String, Object> param = new HashMap<>(16);
            param.put("check", checked);
            param.put("checkNode", root.getTreeNode(nodeId));
            param.put("checkNodes", nodes);
            EpbsContext context = new EpbsContext("nodeSync", param);
            // Sent without a target form. CommonRightF7Plugin handles the message as "nodeSync",
            // adding the node on check and removing it on uncheck.
            this.sendMessage(context);
        }
    }

    @Override
    public void search(SearchEnterEvent evt) {
        Search _search = (Search) evt.getSource();
        String _text = evt.getText();
        if (_search != null && !StringUtils.isEmpty(_text)) {
            // Only the "treesearch" box triggers a search, and Enter always searches downward.
            if ("treesearch".equals(_search.getKey())) {
                searchTree(_text, true);
            }
        }
    }

    protected void searchTree(String searchText, boolean isDown) {
        TreeSearchHelper builder = new TreeSearchHelper(this.getControl("lefttree"), searchText);
        // Searching runs downward by default; setMoveUp reverses the direction before search runs.
        if (!isDown) {
            builder.setMoveUp();
        }
        builder.search();
    }

    public EpbsOperationResult receiveMessage(IContext context) {
        // Messages with other op keys are ignored. The data is the list of row ids that
        // CommonRightF7Plugin removed, and each one is unchecked in the tree.
        if ("delRowSyncNode".equals(context.getOpKey())) {
            List<String> data = (List<String>) context.getData();
            TreeView treeView = this.getControl("lefttree");
            treeView.uncheckNodes(data);
        }
        return new EpbsOperationResult();
    }

    @Override
    public CommandParam createCommandParam(String targetFormId, IContext context) {
        // Keeps the default command parameter and replaces only the sender with an empty string,
        // the same as the right-hand plugin does.
        CommandParam commandParam = IPluginProviderService.super.createCommandParam(targetFormId, context);
        commandParam.setSender("");
        return commandParam;
    }
}
