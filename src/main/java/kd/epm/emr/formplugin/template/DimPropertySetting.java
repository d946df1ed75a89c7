/*
 * Lets the user pick custom properties per dimension and hands the picks back to the parent form.
 * On bind it copies the parent's selection from the "propertyMaps" parameter into the page cache
 * under "CacheDimPropertySelected". It then builds a one-level dimension tree from "dimMaps" and
 * opens the first node, which fills the property grid from the Base64 "allPropertys" list. Grid
 * row clicks and removals from the selected list both rewrite that cached JSON list of item maps,
 * each keyed "dimensionId#propertyId", and rebuild the list control. The OK button returns the
 * cached list together with the dimensions and closes the form.
 */
package kd.epm.emr.formplugin.template;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ValueTextItem;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.F7SelectedList;
import kd.bos.list.events.F7SelectedListRemoveEvent;
import kd.bos.list.events.F7SelectedListRemoveListener;
import kd.epm.epbs.common.model.PropertyEntry;
import kd.epm.epbs.common.util.IDUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 *  过滤器维度属性设置插件
 */
public class DimPropertySetting extends AbstractFormPlugin implements ClickListener,BeforeF7SelectListener,TreeNodeClickListener,
        RowClickEventListener, F7SelectedListRemoveListener {

    private static final String tree_dim = "dimtree";
    private static final String entry_Property = "propertyentity";

    private static final String CUSTOMPROPERTY = "customproperty";

    private static final String DIMENSION = "dimension";
    private static final String DIMENSION_NUMBER = "dimension_number";
    private static final String DIMENSION_NAME = "dimension_name";
    private static final String NUMBER = "number";
    private static final String NAME = "name";

    private static final String btn_OK = "btnok";

    private static final String f7selected_property = "f7selproperty";
    /**
     * Page cache key of a flag that rowClick sets to "0" while it runs; RemoveClick treats an
     * absent flag as "1".
     */
    private static final String Cache_F7SelectedFlag = "CacheF7SelectedFlag";

    /**
     * Page cache key under which loadDimTree stores the JSON of the tree root.
     */
    private static final String Cache_TreeModel = "CacheTreeModel";
    /**
     * Separator for tree node ids ("number#id") and for selection keys ("dimensionId#propertyId"),
     * so neither part may itself contain '#'.
     */
    private static final String splitStr = "#";

    public static final String ROOT = "root";

    /**
     * Routes the OK button, tree node clicks, grid row clicks and both removal events of the
     * selected list to this plugin.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(btn_OK);
        TreeView tree = (TreeView)this.getControl(tree_dim);
        tree.addTreeNodeClickListener(this);

        EntryGrid propertyGrid = (EntryGrid)this.getControl(entry_Property);
        propertyGrid.addRowClickListener(this);

        F7SelectedList  selectedList = (F7SelectedList)this.getControl(f7selected_property);
        selectedList.addF7SelectedListRemoveListener(this);
        selectedList.addF7SelectedListRemoveAllListener(this);
    }


    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
    }

    /**
     * The order matters: the cache must be filled before the tree loads, because loading the first
     * node re-applies the cached selection to the grid. initPropertyData then fills the list
     * control from the same cache.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        //初始化数据
        this.initDimPropertyData();
        //加载树
        this.loadDimTree();
        //初始化数据
        this.initPropertyData();
    }

    /**
     * 树节点点击事件
     * @param evt
     */
    public void treeNodeClick(TreeNodeEvent evt) {
        TreeView tree = (TreeView)evt.getSource();
        String key = tree.getKey();
        String focusNodeId = (String)evt.getNodeId();
        // Node ids have the form "number#id". An empty id or the hidden root clears the property
        // grid instead of loading properties.
        if(!StringUtils.isEmpty(focusNodeId) && !"root".equals(focusNodeId)) {
            //第一次进入默认都是选中第一个节点
            if(tree_dim.equals(key)) {
                this.loadCustomProperty(focusNodeId);
            }
        }
        else {
            this.getModel().deleteEntryData(entry_Property);
        }

    }

    /**
     * 事件 点击
     * @param evt
     */
    @Override
    public void click(EventObject evt) {
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        switch(key) {
            case(btn_OK):
                //保存选择项
                this.saveF7items();
                break;
            default:
                break;
        }
    }
    /**
     * 单元格点击
     */
    @Override
    public void entryRowClick(RowClickEvent evt) {
        EntryGrid entryGrid = (EntryGrid)evt.getSource();
        String key = entryGrid.getKey();
        int row = evt.getRow();
        if(entry_Property.equals(key)) {
            //属性选择处理
            this.rowClick(key,row);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
    }

    @Override
    public void RemoveClick(F7SelectedListRemoveEvent removeEvent) {
        // When the flag is absent ("1"), the grid selection is trimmed to match the removal. A
        // null param deselects every grid row.
        String selfOpFlag = this.isF7SelectedOp();
        Object param = removeEvent.getParam();
        if("1".equals(selfOpFlag)) {
            if(param == null) {
                deSelectRow(null);
            }
            else {
                deSelectRow(param.toString());
            }
        }
        // A null param drops the whole cached selection. Otherwise only the one removed key is
        // taken out, and the list control is rebuilt.
        if(param == null) {
            this.getPageCache().remove("CacheDimPropertySelected");
        }
        else {
            String removeIds = param.toString();
            List<String> removeIdList = Collections.singletonList(removeIds);
            this.removePropertySelected(removeIdList);
        }

    }

    /**
     * 取消选中行
     */
    private void deSelectRow(String rowKey) {
        // Keeps only the rows that are currently selected and whose key differs from rowKey. With
        // a null or empty rowKey every row is skipped, so selectRows(-1) clears the selection.
        // Example: rows 0, 1 and 2 are selected, row 1 has the key "5#9" and rowKey is "5#9", so
        // the selection becomes [0, 2] with focus on row 0.
        EntryGrid propertyGrid = (EntryGrid)this.getControl(entry_Property);
        if(this.getModel().getEntryEntity(entry_Property) == null
                || this.getModel().getEntryEntity(entry_Property).size() == 0) {
            return;

        }
        int rowCount = this.getModel().getEntryEntity(entry_Property).size();
        int[] rowArr = propertyGrid.getSelectRows();
        List<Integer> rowList = this.getRowIdList(rowArr);
        List<Integer> selRowList = new ArrayList<>(rowCount);
        for (int i = 0; i < rowCount;i++) {
            DynamicObject curRow = this.getModel().getEntryRowEntity(entry_Property,i);
            String propertyId = curRow.getString(CUSTOMPROPERTY);
            String dimensionId = curRow.getString(DIMENSION);
            if(propertyId != null) {
                String keyStr = dimensionId + splitStr + propertyId;
                if (StringUtils.isEmpty(rowKey)) {
                    continue;
                }
                if (!keyStr.equals(rowKey) && rowList.contains(i)) {
                    selRowList.add(i);
                }
            }
        }
        if(selRowList.size() > 0) {
            int[] selRowArr = selRowList.stream().mapToInt(Integer::valueOf).toArray();
            propertyGrid.selectRows(selRowArr,selRowArr[0]);
        }
        else {
            propertyGrid.selectRows(-1);
        }
    }

    /**
     * 设置选中行
     */
    private void setSelectRow() {
        // Re-selects the grid rows whose keys appear in the cached selection. It does nothing when
        // the cache is empty.
        String f7SelectedStr = this.getPageCache().get("CacheDimPropertySelected");
        if(StringUtils.isEmpty(f7SelectedStr)) {
            return;
        }
        List<Map<String,String>> f7items = SerializationUtils.fromJsonString(f7SelectedStr, List.class);
        List<String> keyList = f7items.stream().map(map -> map.get("key")).collect(Collectors.toList());
        setSelectRow(keyList);
    }
    /**
     * 设置选中行
     */
    private void setSelectRow(List<String> rowKeys) {
        // Only adds selections and never clears rows that are absent from rowKeys. Rows missing
        // either id are skipped, and focus goes to the first matching row.
        EntryGrid propertyGrid = (EntryGrid)this.getControl(entry_Property);
        if(this.getModel().getEntryEntity(entry_Property) == null
                || this.getModel().getEntryEntity(entry_Property).size() == 0) {
            return;

        }
        int rowCount = this.getModel().getEntryEntity(entry_Property).size();
        List<Integer> selRowList = new ArrayList<>(rowCount);
        for (int i = 0; i < rowCount;i++) {
            DynamicObject curRow = this.getModel().getEntryRowEntity(entry_Property,i);
            String propertyId = curRow.getString(CUSTOMPROPERTY);
            String dimensionId = curRow.getString(DIMENSION);
            if(!StringUtils.isEmpty(propertyId) && !StringUtils.isEmpty(dimensionId)) {
                String keyStr = dimensionId + splitStr + propertyId;
                if (rowKeys.contains(keyStr)) {
                    selRowList.add(i);
                }
            }
        }
        if(selRowList.size() > 0) {
            int[] selRowArr = selRowList.stream().mapToInt(Integer::valueOf).toArray();
            propertyGrid.selectRows(selRowArr,selRowArr[0]);
        }
    }



    /**
     * 加载维度树
     */
    private void loadDimTree() {
        //加载树
        List<Map<String,String>> dims = getCurDims();
        // With no dimensions the tree stays unbuilt and the grid stays empty.
        if(dims.size() == 0) {
            return;
        }
        TreeView treeView = (TreeView)this.getControl(tree_dim);
        TreeNode root = new TreeNode("", ROOT,
                ResManager.loadKDString("维度","DimPropertySetting_0","epm-emr-formplugin",new Object[]{}));
        root.setIsOpened(Boolean.TRUE);

        for (Map<String,String> dim : dims) {
            // Each child id joins the dimension number and id, for example "ACC#123".
            // loadCustomProperty splits this back apart.
            root.addChild(new TreeNode(ROOT,dim.get(NUMBER) + splitStr + dim.get("id"),dim.get(NAME)));
        }
        treeView.deleteAllNodes();
        treeView.addNode(root);
        treeView.setRootVisible(false);
        String treeNodeStr = SerializationUtils.toJsonString(root);
        this.getPageCache().put(Cache_TreeModel,treeNodeStr);

        // Focuses the first dimension and then calls treeNodeClick with an event built for that
        // node. This way the grid shows that dimension's properties without a user click.
        treeView.focusNode(root.getChildren().get(0));
        TreeView tree = (TreeView)this.getControl(tree_dim);
        TreeNodeEvent event = new TreeNodeEvent(tree,root.getId(),root.getChildren().get(0).getId());
        treeNodeClick(event);
    }

    /**
     * 加载自定义属性
     */
    private void loadCustomProperty(String nodeId) {
        // The grid is cleared first, so an id without '#' or an empty property list leaves the
        // grid empty.
        this.getModel().deleteEntryData(entry_Property);
        if(StringUtils.isEmpty(nodeId) || !nodeId.contains(splitStr)) {
            return;
        }
        List<PropertyEntry> allProps = getAllProps();
        if(CollectionUtils.isEmpty(allProps)) {
            return;
        }
        Map<String,String> dimNumberNames = new HashMap<>(16);
        List<Map<String,String>> dims = getCurDims();
        dims.forEach(e -> dimNumberNames.put(e.get(NUMBER),e.get("name")));

        // For the node id "ACC#123", dimNumber is "ACC" and dimId is 123. Properties are then kept
        // only when getRefDimNumber equals "ACC".
        String[] nodeSplit = nodeId.split(splitStr);
        String dimNumber = nodeSplit[0];
        //维度
        Long dimId = IDUtils.toLong(nodeSplit[1]);
        //按维度编码过滤属性
        List<PropertyEntry> dimProps = allProps.stream().filter(e -> dimNumber.equals(e.getRefDimNumber())).collect(Collectors.toList());
        if(CollectionUtils.isNotEmpty(dimProps)) {
            // batchCreateNewEntryRow returns the new row indices. These are paired with dimProps
            // by position through index.
            int[] rows = this.getModel().batchCreateNewEntryRow(entry_Property,dimProps.size());
            int index = 0;
            for(int row : rows) {
                PropertyEntry propertyEntry = dimProps.get(index);
                //单据体属性
                DynamicObject entryRow = this.getModel().getEntryRowEntity(entry_Property, row);
                entryRow.set(CUSTOMPROPERTY, propertyEntry.getId());
                entryRow.set(DIMENSION, dimId);
                entryRow.set(DIMENSION_NUMBER,dimNumber);
                // The dimension name is looked up by number in the "dimMaps" data. It is null when
                // no entry has that number.
                entryRow.set(DIMENSION_NAME,dimNumberNames.get(dimNumber));
                entryRow.set(NAME, propertyEntry.getName());
                entryRow.set(NUMBER, propertyEntry.getNumber());

                index++;
            }
        }
        // After the refresh, the cached selection is re-applied so that switching dimensions keeps
        // earlier picks of this dimension selected.
        this.getView().updateView(entry_Property);
        //保持选择
        this.setSelectRow();
    }

    /**
     * 初始化item项
     */
    private void initPropertyData() {
        // Rebuilds the selected list control from the cache. Each item shows "dimname:name" and
        // carries the key as its value.
        String f7SelectedStr = this.getPageCache().get("CacheDimPropertySelected");
        if(StringUtils.isEmpty(f7SelectedStr)) {
            return;
        }
        List<Map<String,String>> f7items = SerializationUtils.fromJsonString(f7SelectedStr, List.class);
        List<ValueTextItem> valueTextItems = this.getF7CtrlDataSource(f7items);
        F7SelectedList f7SelList = (F7SelectedList)this.getControl(f7selected_property);
        f7SelList.removeAllItems();
        f7SelList.addItems(valueTextItems);
        this.getView().updateView(entry_Property);
        this.getView().updateView(f7selected_property);
        //保持选择
        this.setSelectRow();
    }



    /**
     * 获取行ID List
     * @param rowArr
     * @return
     */
    private List<Integer> getRowIdList(int[] rowArr) {
        // Turns the grid's selected-row array into a list and tolerates a null or empty array.
        List<Integer> rowList = new ArrayList<>(16);
        if(rowArr != null && rowArr.length > 0) {
            for(int rowId : rowArr) {
                rowList.add(rowId);
            }
        }
        return rowList;
    }

    /**
     * 数据行点击处理
     * @param key
     * @param rowIndex
     */
    private void rowClick(String key,int rowIndex) {
        // The grid's current selection decides the state for the visible dimension only. Visible
        // rows that are not selected have their keys removed from the cache, and selected rows are
        // added. Cached keys of other dimensions never appear in delKeys, so they stay.
        this.getPageCache().put(Cache_F7SelectedFlag,"0");
        EntryGrid propertyGrid = (EntryGrid)this.getControl(entry_Property);
        int[] rowArr = propertyGrid.getSelectRows();
        List<Integer> rowList = this.getRowIdList(rowArr);
        if(this.getModel().getEntryEntity(entry_Property) == null
                || this.getModel().getEntryEntity(entry_Property).size() == 0) {
            return;

        }
        int rowCount = this.getModel().getEntryEntity(entry_Property).size();
        List<String> delKeys = new ArrayList<>(rowCount);
        List<Map<String,String>> f7ItemMaps = new ArrayList<>(rowCount);
        for (int i = 0; i < rowCount;i++) {
            DynamicObject curRow = this.getModel().getEntryRowEntity(key,i);
            String propertyId = curRow.getString(CUSTOMPROPERTY);
            String dimensionId = curRow.getString(DIMENSION);
            if(StringUtils.isEmpty(propertyId) || StringUtils.isEmpty(dimensionId)) {
                continue;
            }
            if(!rowList.contains(i)) {
                String keyStr = dimensionId + splitStr + propertyId;
                delKeys.add(keyStr);
            }
            else {
                Map<String, String> propertyMap = getF7ItemMap(curRow);
                f7ItemMaps.add(propertyMap);
            }
        }
        if(delKeys.size() > 0) {
            this.removePropertySelected(delKeys);
        }
        if(f7ItemMaps.size() > 0){
            this.addPropertySelected(f7ItemMaps);
        }
        // Clearing the flag restores the default "1" seen by RemoveClick.
        this.getPageCache().remove(Cache_F7SelectedFlag);
    }

    /**
     * 过滤项 DynamicObject转换Map
     * @param row
     * @return
     */
    public Map<String, String> getF7ItemMap(DynamicObject row) {
        // Builds the item map that is stored in the cache and later returned to the parent.
        Map<String, String> propertyMap = new LinkedHashMap<String, String>(16);
        propertyMap.put("id", row.getString(CUSTOMPROPERTY));
        propertyMap.put("name", row.getString(NAME));
        propertyMap.put(NUMBER, row.getString(NUMBER));
        propertyMap.put("dimid", row.getString(DIMENSION));
        propertyMap.put("dimname", row.getString(DIMENSION_NAME));
        propertyMap.put("dimnum", row.getString(DIMENSION_NUMBER));

        //唯一标识 DIMENSION # CUSTOMPROPERTY
        propertyMap.put("key", row.getString(DIMENSION) + splitStr + row.getString(CUSTOMPROPERTY));

        return propertyMap;
    }

    /**
     * 选中属性联动仅一次 追加缓存内容
     * @param f7ItemMaps
     */
    protected void addPropertySelected(List<Map<String,String>> f7ItemMaps) {
        // Merges the new items into the cached list. An item whose key already exists, compared
        // without regard to case, is skipped, so no duplicates are added. Existing order is kept
        // and new items are appended.
        List<Map<String, String>> f7items = new ArrayList<>(16);
        String f7SelectedStr = this.getPageCache().get("CacheDimPropertySelected");
        if (StringUtils.isEmpty(f7SelectedStr)) {
            //f7items仍然默认为空
        }
        else {
            f7items = SerializationUtils.fromJsonString(f7SelectedStr, List.class);
        }
        //1.①若 itemkey 存在则丢弃,否则 ②存入Map集合
        for (Map<String,String> f7itemMap : f7ItemMaps) {
            String key = f7itemMap.get("key");
            Boolean isExists = f7items.stream().anyMatch(f7item -> f7item.get("key").equalsIgnoreCase(key));
            if(!isExists) {
                f7items.add(f7itemMap);
            }
        }
        List<ValueTextItem> valueTextItems = this.getF7CtrlDataSource(f7items);
        F7SelectedList f7SelList = (F7SelectedList)this.getControl(f7selected_property);

        getModel().beginInit();
        f7SelList.removeAllItems();
        f7SelList.addItems(valueTextItems);
        getModel().endInit();
        //存储新的F7选中项到缓存中
        if(f7items.size() > 0) {
            this.getPageCache().put("CacheDimPropertySelected",SerializationUtils.toJsonString(f7items));
        }
        else {
            this.getPageCache().remove("CacheDimPropertySelected");
        }
        this.getView().updateView(f7selected_property);
    }

    /**
     * ValueTextItem数据转换处理
     * @param f7items
     * @return
     */
    private List<ValueTextItem> getF7CtrlDataSource(List<Map<String,String>> f7items) {
        // Example: dimname "Account", name "Type" and key "123#456" give the item value "123#456"
        // with the text "Account:Type".
        List<ValueTextItem> valueTextItems = new ArrayList<>(16);
        for (Map<String,String> f7item : f7items) {
            //维度名称
            String textStr = f7item.get("dimname") + ":" + f7item.get("name");
            String value = f7item.get("key");
            ValueTextItem item = new ValueTextItem(value,textStr);
            valueTextItems.add(item);
        }
        return valueTextItems;
    }

    /**
     * 取消选中属性 删除缓存内容
     */
    private void removePropertySelected(List<String> itemKeys) {
        // Returns without touching the list control when nothing is cached.
        F7SelectedList f7SelListCtrl = (F7SelectedList)this.getControl(f7selected_property);
        String f7SelectedStr = this.getPageCache().get("CacheDimPropertySelected");
        if(StringUtils.isEmpty(f7SelectedStr)) {
            return;
        }
        List<Map<String,String>> f7items = SerializationUtils.fromJsonString(f7SelectedStr, List.class);
        Iterator<Map<String, String>> iterator = f7items.iterator();
        while(iterator.hasNext()) {
            Map<String, String> f7 = iterator.next();
            // Keys are matched exactly here.
            if(itemKeys.contains(f7.get("key"))) {
                iterator.remove();
            }
        }
        // In this rebuild the item text is the property name alone.
        List<ValueTextItem> valueTextItems = new ArrayList<>(16);
        for (int i = 0; i < f7items.size(); i++) {
            Map<String, String> f7 = f7items.get(i);
            // key = 维度ID #PropertyID 格式
            ValueTextItem addvalue = new ValueTextItem(f7.get("key"), f7.get("name"));
            valueTextItems.add(addvalue);
        }
        f7SelListCtrl.removeAllItems();
        f7SelListCtrl.addItems(valueTextItems);

        if(f7items.size() > 0) {
            this.getPageCache().put("CacheDimPropertySelected",SerializationUtils.toJsonString(f7items));
        }
        else {
            this.getPageCache().remove("CacheDimPropertySelected");
        }
        this.getView().updateView(f7selected_property);
    }

    /**
     * 保存选择列到原来对应的属性
     */
    protected void saveF7items() {
        // Sends the parent a map with "f7items", which is an empty list when nothing is cached,
        // and "dims", taken from the show parameter. It then closes the form.
        Map<String,Object> returnData = new HashMap<>(16);
        List<Map<String, String>> f7items = new ArrayList<>(16);
        String f7SelectedStr = this.getPageCache().get("CacheDimPropertySelected");
        if(StringUtils.isEmpty(f7SelectedStr)) {
            //为空则不存储任何值
        }
        else {
            f7items =  SerializationUtils.fromJsonString(f7SelectedStr, List.class);
        }
        returnData.put("f7items", f7items);
        returnData.put("dims", getCurDims());
        this.getView().returnDataToParent(returnData);

        this.getView().close();
    }

    /**
     * 初始化数据信息
     */
    private void initDimPropertyData() {
        // A missing or empty "propertyMaps" leaves the cache unchanged.
        String propertySelected = (String) this.getView().getFormShowParameter().getCustomParam("propertyMaps");
        if(!StringUtils.isEmpty(propertySelected)) {
            this.getPageCache().put("CacheDimPropertySelected",propertySelected);
        }
    }


    /**
     * 是否为F7
     * @return
     */
    private  String isF7SelectedOp() {
        // An absent flag is reported as "1".
        String result = this.getPageCache().get(Cache_F7SelectedFlag);
        if(result == null) {
            result = "1";
        }
        return result;
    }

    /**
     * 获取from 维度KV
     * @return
     */
    public List<Map<String,String>> getCurDims() {
        // Parses "dimMaps" as a JSON list of maps read by "number", "id" and "name". It yields an
        // empty list when the parameter is missing.
        List<Map<String,String>> dims = new ArrayList<>(16);
        String dimsStr = (String)this.getView().getFormShowParameter().getCustomParam("dimMaps");
        if(!StringUtils.isEmpty(dimsStr)) {
            dims = SerializationUtils.fromJsonString(dimsStr, List.class);
        }
        return dims;
    }

    /**
     * 获取属性集合
     * @return
     */
    public List<PropertyEntry> getAllProps() {
        // "allPropertys" is a Base64 string of a serialized list of PropertyEntry. It yields an
        // empty list when the parameter is missing.
        List<PropertyEntry> props = new ArrayList<>(16);
        String  str = (String)this.getView().getFormShowParameter().getCustomParam("allPropertys");
        if(!StringUtils.isEmpty(str)) {
            props = (List) SerializationUtils.deSerializeFromBase64(str);
        }
        return props;
    }

    /**
     * 获取当前模型ID
     */
    public Long getModelId() {
        // Returns 0 when "KEY_MODEL_ID" is absent. A non-numeric value makes Long.valueOf throw
        // NumberFormatException.
        Object modelObj = this.getView().getFormShowParameter().getCustomParam("KEY_MODEL_ID");
        if (null == modelObj) {
            return Long.valueOf(0);
        } else {
            return Long.valueOf(modelObj.toString());
        }
    }
}
