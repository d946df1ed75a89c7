/*
 * Drives the right-hand list of selected members in a tree F7 picker. Checks on the left tree
 * arrive as "nodeSync" messages in receiveMessage. A check adds a row by querying the node's
 * entity, and an uncheck removes rows by id. Removing or clearing rows here sends "delRowSyncNode"
 * back through the form, so the tree unchecks the same ids. Toolbar buttons move rows, step
 * through search hits and remove rows. The confirm button returns the whole entry collection to
 * the parent and closes. The last search hit is kept in the page cache under CACHE_LIST_ROW_INDEX
 * between clicks.
 */
package kd.epm.emr.formplugin.template.f7;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.epbs.business.spi.IConsumerService;
import kd.epm.epbs.business.spi.IPluginProviderService;
import kd.epm.epbs.common.bean.EpbsContext;
import kd.epm.epbs.common.bean.IContext;
import kd.epm.epbs.common.page.CommandParam;
import kd.epm.epbs.common.util.EpbsOperationResult;
import kd.epm.epbs.common.util.IDUtils;
import kd.epm.epbs.common.util.control.EntryEntityUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Description: 通用右侧Memeber F7成员选择器插件
 */
public class CommonRightF7Plugin extends AbstractFormPlugin implements SearchEnterListener, RowClickEventListener, HyperLinkClickListener,
        EntryGridBindDataListener, IPluginProviderService, IConsumerService {

    /**
     * Deserialized from the show parameter on the first getCtx call and reused after that; it
     * stays null until then.
     */
    private TplTreeF7Context context;

    @Override
    public void initialize() {
        super.initialize();
        // Only keys registered here reach the switch in click, so a new toolbar button needs its
        // key added as well as a case.
        this.addClickListeners("btn_sure");
        this.addClickListeners("listup", "listdown", "btn_moveup", "btn_movedown", "btn_remove", "btn_clearselected");

        Search search = this.getControl("searchlist");
        // Null checks let the plugin run on layouts that lack the search box or the grid.
        if (search != null) {
            search.addEnterListener(this);
        }

        EntryGrid entryGrid = this.getControl("entryentity");
        if (entryGrid != null) {
            entryGrid.addRowClickListener(this);
            entryGrid.addHyperClickListener(this);
            entryGrid.addDataBindListener(this);
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
    }

    @Override
    public void search(SearchEnterEvent evt) {
        ;
    }

    @Override
    public void entryRowDoubleClick(RowClickEvent evt) {

    }

    @Override
    public void entryRowClick(RowClickEvent evt) {

    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String clickKey = ((Control) evt.getSource()).getKey();
        switch (clickKey) {
            case "listup":
                this.searchList(false);
                break;
            case "listdown":
                this.searchList(true);
                break;
            // The boolean passed to EntryEntityUtils picks the direction: false moves the selected
            // rows up, true moves them down.
            case "btn_moveup":
                EntryEntityUtils.moveEntryEntity(this.getControl("entryentity"), false);
                break;
            case "btn_movedown":
                EntryEntityUtils.moveEntryEntity(this.getControl("entryentity"), true);
                break;
            case "btn_remove":
                click_remove(evt);
                break;
            case "btn_clearselected":
                clearSelected(evt);
                break;
            case "btn_sure":
                click_submit(evt);
                break;
            default:
                break;
        }
    }

    /**
     * Finds the next or previous matching row, starting one step past the last hit, and selects
     * only that row. There is no wraparound. Example with 5 rows and a cached hit of 2: down scans
     * rows 3 to 4, and up starts at min(1, 4) = 1 and scans rows 1 to 0. With no cache, down
     * starts at row 0 and up starts at row 4. If nothing further matches, a tip is shown and the
     * cache keeps the old hit.
     */
    protected void searchList(boolean isDown) {
        Search search = this.getControl("searchlist");
        String searchTxt = search.getSearchKey();
        // An empty search key returns quietly, with no tip and no change to the cache.
        if (StringUtils.isEmpty(search.getSearchKey())) {
            return;
        }

        DynamicObjectCollection selMembers = this.getModel().getEntryEntity("entryentity");
        List<Integer> selectRows = new ArrayList<>();
        if (selMembers != null && !selMembers.isEmpty()) {
            int selRowIndex = -1;
            String _selRowIndex = this.getPageCache().get("CACHE_LIST_ROW_INDEX");
            if (StringUtils.isNotEmpty(_selRowIndex)) {
                // An unparsable cached value leaves -1, which is treated the same as having no
                // previous hit.
                try {
                    selRowIndex = Integer.parseInt(_selRowIndex);
                } catch (Exception ignore) {
                }
            }
            if (isDown) {
                int rowIndex = selRowIndex != -1 ? (selRowIndex + 1) : 0;
                for (int i = rowIndex, count = selMembers.size(); i < count; i++) {
                    DynamicObject selMember = selMembers.get(i);
                    if (selMember != null && CommonRightF7Helper.equalsSearchText(selMember, searchTxt)) {
                        this.getPageCache().put("CACHE_LIST_ROW_INDEX", String.valueOf(i));
                        selectRows.add(i);
                        break;
                    }
                }
            } else {
                // Math.min caps the start when the cached index lies beyond the list, for example
                // after rows were removed. Downward, such an index simply makes the loop run zero
                // times.
                int rowIndex = selRowIndex != -1 ? Math.min(selRowIndex - 1, selMembers.size() - 1) : (selMembers.size() - 1);
                for (int i = rowIndex; i >= 0; i--) {
                    DynamicObject selMember = selMembers.get(i);
                    if (selMember != null && CommonRightF7Helper.equalsSearchText(selMember, searchTxt)) {
                        this.getPageCache().put("CACHE_LIST_ROW_INDEX", String.valueOf(i));
                        selectRows.add(i);
                        break;
                    }
                }
            }
        }

        // This branch is also reached when the list is empty, so an empty list shows "not found"
        // as well.
        if (selectRows.isEmpty()) {
            this.getView().showTipNotification(ResManager.loadKDString("未找到匹配项", "CommonRightF7Plugin_0",
                    "epm-emr-formplugin", new Object[0]), 1000);
        } else {
            EntryGrid entry = this.getControl("entryentity");
            if (entry != null) {
                int[] rows = selectRows.stream().mapToInt((x) -> {
                    return x;
                }).toArray();
                entry.selectRows(rows, 0);
            }
        }
    }

    /**
     * Refuses the whole move with a tip if any selected row is already row 0, rather than moving
     * only the other rows. An empty selection asks the user to pick members, and a missing grid
     * does nothing.
     */
    protected void click_moveListUp(EventObject evt) {
        EntryGrid entryGrid = this.getControl("entryentity");
        if (entryGrid != null) {
            int[] rows = entryGrid.getSelectRows();
            if (rows != null && rows.length != 0) {
                if (Arrays.stream(rows).anyMatch((rowIndex) -> rowIndex == 0)) {
                    this.getView().showTipNotification(ResManager.loadKDString("数据已经处于第一行，无法继续上移",
                            "CommonRightF7Plugin_2", "epm-emr-formplugin", new Object[0]));
                    return;
                }
                this.getModel().moveEntryRowsUp("entryentity", rows);
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("请选择成员数据。",
                        "CommonRightF7Plugin_1", "epm-emr-formplugin", new Object[0]));
            }
        }
    }


    protected TplTreeF7Context getCtx() {
        if (context == null) {
            this.context = CommonLeftTreeF7Helper.getCtx(this.getView());
        }
        return this.context;
    }

    /**
     * Only "nodeSync" messages whose data is a Map are handled. The keys check, checkNode and
     * checkNodes come from CommonTreeF7Plugin.treeNodeCheck, which always puts a boxed boolean
     * under check. Any other message returns an empty result without touching the list.
     */
    public EpbsOperationResult receiveMessage(IContext context) {
        if ("nodeSync".equals(context.getOpKey()) && context.getData() instanceof Map) {
            Map<String, Object> data = (Map<String, Object>) context.getData();
            Boolean check = (Boolean) data.get("check");
            TreeNode checkNode = (TreeNode) data.get("checkNode");

            DynamicObjectCollection dys = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
            if (check) {
                // In single-select mode, a new check is rejected while any row already exists, and
                // the list is left as it was.
                if (!getCtx().isMulti() && !dys.isEmpty()) {
                    this.getView().showTipNotification(ResManager.loadKDString("不允许多选，请确认。",
                            "CommonRightF7Plugin_3", "epm-emr-formplugin", new Object[0]), 500);
                    return new EpbsOperationResult();
                }
                // Rows are matched to the node by their string id, so checking a node that is
                // already listed adds nothing.
                if (!dys.stream().anyMatch(e -> e.getString("id").equals(checkNode.getId()))) {
                    List<TreeNode> nodes = (List<TreeNode>) data.get("checkNodes");
                    TreeNode node = null;
                    // The node is added only if its id is also among the tree's currently checked
                    // nodes sent with the message.
                    for (TreeNode _node : nodes) {
                        if (checkNode.getId().equals(_node.getId())) {
                            node = _node;
                            break;
                        }
                    }
                    if (node != null) {
                        if (getCtx().isMulti()) {
                            // do nothing
                        } else {
                            // 删除历史
                            this.getModel().deleteEntryData("entryentity");
                        }
                        addEntryRow(node);
                    }
                }
            } else {
                // Unchecking removes every row whose id equals the node's id.
                removeEntryRow(checkNode);
            }
        }
        return new EpbsOperationResult();
    }

    /**
     * The node's data object, converted with toString, is used as the entity number to query. A
     * node with no data yields null, and addEntryRow then adds nothing.
     */
    protected String getEntityNumber(TreeNode node) {
        return node.getData() == null ? null : node.getData().toString();
    }

    protected void addEntryRow(TreeNode node) {
        String entityNumber = getEntityNumber(node);
        if (StringUtils.isNotEmpty(entityNumber)) {
            int rowIndex = this.getModel().createNewEntryRow("entryentity");
            // Other entities copy only id, name and number. For the template entity named in the
            // context, every entry field is copied except extfield, seq and fields ending in
            // "_id".
            Set<String> fields = Sets.newHashSet("id", "name", "number");
            if (getCtx().getTplEntityNumber().equals(entityNumber)) {
                EntryProp entry = (EntryProp) this.getModel().getProperty("entryentity");
                fields = entry.getDynamicCollectionItemPropertyType().getProperties().stream()
                        .map(e -> e.getName())
                        .filter(e -> !e.equals("extfield") && !e.endsWith("_id") && !e.equals("seq"))
                        .collect(Collectors.toSet());
            }
            // The tree node's string id is converted to a long to match the entity's id field.
            QFilter qFilter = new QFilter("id", "=", IDUtils.toLong(node.getId()));
            DynamicObject dy = QueryServiceHelper.queryOne(entityNumber, String.join(",", fields), qFilter.toArray());
            if (dy != null) {
                for (String field : fields) {
                    this.getModel().setValue(field, dy.get(field), rowIndex);
                }
                // extfield records which entity the row was loaded from, which is why it is
                // excluded from the copied field list above.
                this.getModel().setValue("extfield", entityNumber, rowIndex);
            }
        }
    }

    /**
     * Collects all matching indexes first and deletes them in one call, because deleting rows one
     * at a time would shift the indexes of later rows.
     */
    protected void removeEntryRow(TreeNode node) {
        DynamicObjectCollection dys = this.getModel().getEntryEntity("entryentity");
        List<Integer> list = new ArrayList<>(10);
        for (int i = 0; i < dys.size(); i++) {
            if (dys.get(i).getString("id").equals(node.getId())) {
                list.add(i);
            }
        }
        if (!list.isEmpty()) {
            this.getModel().deleteEntryRows("entryentity", list.stream().mapToInt(x -> x).toArray());
        }
    }

    protected void click_remove(EventObject evt) {
        // The delete and the sync message run only when this helper returns selected rows.
        Optional<int[]> optional = EntryEntityUtils.getSelectRowsWithValidate(this.getControl("entryentity"));
        if (optional.isPresent()) {
            // Ids are read before the delete, because the rows are gone afterwards. Null rows are
            // skipped, so the id list can be shorter than the selection.
            List<String> unCheckedIds = new ArrayList<>(optional.get().length);
            for (int row : optional.get()) {
                DynamicObject member = this.getModel().getEntryRowEntity("entryentity", row);
                if (member != null) {
                    unCheckedIds.add(member.getString("id"));
                }
            }
            this.getModel().deleteEntryRows("entryentity", optional.get());
            // Sent to this form's own id. CommonTreeF7Plugin.receiveMessage handles
            // "delRowSyncNode" by unchecking these ids, which keeps the tree in step with the
            // list.
            this.sendMessage(this.getView().getFormShowParameter().getFormId(), new EpbsContext("delRowSyncNode", unCheckedIds));
        }
    }

    protected void clearSelected(EventObject evt) {
        // The ids of all rows are taken before deleteEntryData empties the entry, so the tree can
        // uncheck every one of them.
        List<String> ids = this.getModel().getEntryEntity("entryentity").stream().map(e -> e.getString("id")).collect(Collectors.toList());
        this.getModel().deleteEntryData("entryentity");
        this.sendMessage(this.getView().getFormShowParameter().getFormId(), new EpbsContext("delRowSyncNode", ids));
    }

    protected void click_submit(EventObject evt) {
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        // With an empty list the form closes without returning data, so the parent receives
        // nothing.
        if (!entryEntity.isEmpty()) {
            this.getView().returnDataToParent(entryEntity);
        }
        this.getView().close();
    }

    @Override
    public CommandParam createCommandParam(String targetFormId, IContext context) {
        // Keeps the default command parameter from IPluginProviderService and replaces only the
        // sender with an empty string, the same as the tree plugin does.
        CommandParam commandParam = IPluginProviderService.super.createCommandParam(targetFormId, context);
        commandParam.setSender("");
        return commandParam;
    }
}
