/*
 * Drives a dialog where the user lists sort criteria for a floating area and confirms them back to
 * the caller. On creation, setTitles caches header names, setDropDownList fills and caches the
 * orderby choices, and initData rebuilds rows from a serialized setting. Each row's orderby is
 * either a header key "type_number" or a plain data-area index, and propertyChanged and
 * actionConfirm split on the underscore to tell them apart. Confirming turns the rows into
 * SortDiminfo objects, checks them, and returns them serialized to the parent view.
 */
package kd.epm.emr.formplugin.template;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.util.StringUtils;
import kd.epm.emr.business.template.areasetting.IDataAreaSetting;
import kd.epm.emr.business.template.dimension.SortDiminfo;
import kd.epm.emr.business.template.headerarea.IHeaderInfo;
import kd.epm.emr.common.template.enums.SortTypeEnum;
import kd.epm.epbs.common.util.DynamicEnum;
import kd.epm.epbs.common.util.SpreadAreaUtil;
import kd.epm.epbs.formplugin.AbstractBaseFormPlugin;

/**
 * @Description 浮动界面的 浮动排序设置
 */
public class FloatSortSettingPlugin extends AbstractBaseFormPlugin {

    /**
     * Keys of the form custom parameters that hold the selected-area and data-area strings read by
     * getFloatArea.
     */
    public static final String SELECTAREA = "selectarea";
    public static final String DATAAREA = "dataarea";

    /**
     * 排序TOP设置对象
     */
    public static final String SORTTOPSETTING = "sorttopsetting";


    /**
     * Field keys of each entry row: the chosen sort basis, its display title, the sort order code
     * and the TOP count.
     */
    public static final String ORDERBY = "orderby";
    public static final String TITLE = "title";
    public static final String SORTORDER = "sortorder";
    public static final String TOP = "top";
    public static final String ENTRYENTITY = "entryentity";

    /**
     * Separator inside composite orderby keys such as "Dimension_x"; a value without it is a
     * data-area index.
     */
    public static final String UNDERSCORE = "_";

    /**
     * The three steps run in this order because initData looks titles up through the cache that
     * setTitles writes.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        this.setTitles();
        this.setDropDownList();
        this.initData();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The title is derived from orderby, so the user cannot edit it directly.
        getView().setEnable(false,TITLE);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The toolbar carries the bar-add and bar-del items handled in itemClick, and btn-confirm
        // triggers actionConfirm.
        this.addItemClickListeners("advcontoolbarap");
        this.addClickListeners("btn-confirm");
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();

        Object newValue = e.getChangeSet()[0].getNewValue();
        // The row whose value changed, which need not be the selected row.
        int selectRow = e.getChangeSet()[0].getRowIndex();
        // A nonzero TOP on a row whose orderby holds an underscore, meaning a header rather than a
        // data index, is rejected and reset to 0.
        if("top".equals(key)&&newValue!=null&&StringUtils.isNotEmpty(newValue.toString())){
            Integer top = getTop(newValue);
            if(!checkCanSetTop(selectRow)&&top!=0){
                getView().showTipNotification(ResManager.loadKDString("TOP只能在数据区域内设置，请重新设置。", "FloatSortSettingPlugin_0", "epm-emr-formplugin", new Object[0]));
                getModel().setValue(TOP,0,selectRow);
            }
        }

        // Sort order 2 is only kept when the row's orderby starts with "Dimension"; otherwise it
        // is reset to 0.
        if("sortorder".equals(key)&&newValue!=null&&StringUtils.isNotEmpty(newValue.toString())){
            Integer sortorder = getSortOrder(newValue);
            if(!checkCanSetMemberSort(selectRow)&&sortorder==2){
                getView().showTipNotification(ResManager.loadKDString("成员顺序仅适用于“浮动成员”列。", "FloatSortSettingPlugin_1", "epm-emr-formplugin", new Object[0]));
                getModel().setValue(SORTORDER,0,selectRow);
            }
        }

        // Changing the basis refreshes the title from the cached map, which holds only header
        // keys, so a data index gets a null title; sort order is reset to 0 for any basis that is
        // not a Dimension.
        if("orderby".equals(key)) {
            getModel().setValue(TITLE, getTitles().get(newValue + ""), selectRow);
            if (!this.checkCanSetMemberSort(selectRow)) {
                getModel().setValue(SORTORDER, 0, selectRow);
            }

        }
    }

    /**
     * True only when the row's orderby has no underscore, so it names a data-area index such as
     * "2" rather than a header key such as "Dimension_x".
     */
    protected boolean checkCanSetTop(int selectRow){
        DynamicObjectCollection entryEntity = getModel().getEntryEntity(ENTRYENTITY);
        DynamicObject dynamicObject = entryEntity.get(selectRow);
        if(dynamicObject!=null){
            String orderBy = dynamicObject.getString("orderby");
            return !orderBy.contains(UNDERSCORE);
        }
        return false;
    }

    /**
     * True only when the part before the first underscore is exactly "Dimension"; "Property_x" and
     * data indexes such as "0" give false.
     */
    protected boolean checkCanSetMemberSort(int selectRow){
        DynamicObjectCollection entryEntity = getModel().getEntryEntity(ENTRYENTITY);
        DynamicObject dynamicObject = entryEntity.get(selectRow);
        if(dynamicObject!=null){
            String orderBy = dynamicObject.getString("orderby");
            String[] orderBySplit = orderBy.split(UNDERSCORE);
            return "Dimension".equals(orderBySplit[0]);
        }
        return false;
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        if ("btn-confirm".equals(key)) {
            this.actionConfirm();
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        EntryGrid entry = (EntryGrid) getControl("entryentity");
        switch (itemKey) {
            // Deletes all selected rows at once, and warns without deleting when nothing is
            // selected.
            case "bar-del": {
                int[] selectRows = entry.getSelectRows();
                if (selectRows.length < 1) {
                    getView().showTipNotification(ResManager.loadKDString("请至少选择一行数据。", "FloatSortSettingPlugin_2", "epm-emr-formplugin", new Object[0]));
                    return;
                }
                this.getModel().deleteEntryRows("entryentity", selectRows);
            }
            break;
            case "bar-add":
                this.addEntryRow();
                break;
        }

    }

    /**
     * Rows are checked in grid order, and the first failure shows a tip and returns, leaving the
     * dialog open with nothing sent back. An empty grid sends back an empty list.
     */
    protected void actionConfirm() {
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(ENTRYENTITY);
        List<SortDiminfo> sortDiminfos = new ArrayList<>(10);
        AtomicBoolean flag = new AtomicBoolean(true);
        List<Object> list = new ArrayList<>(10);
        boolean isAllowTop = true;
        for(DynamicObject object : entryEntity){
            SortDiminfo sortDiminfo = new SortDiminfo();
            String orderByStr = object.get("orderby")+"";

            // A key that splits into exactly two parts is a header: "Dimension_Entity" gives
            // orderBy "Entity" with type DIMENSION, and "Property_x" gives PROPERTY, while any
            // other prefix leaves the type unset. Anything else, such as "3", is kept whole as a
            // DATA basis.
            String[] orderBySplit = orderByStr.split(UNDERSCORE);
            if(orderBySplit.length==2){
                sortDiminfo.setOrderBy(orderBySplit[1]);
                if("Dimension".equals(orderBySplit[0])){
                    sortDiminfo.setSortType(SortTypeEnum.DIMENSION);
                }else if("Property".equals(orderBySplit[0])){
                    sortDiminfo.setSortType(SortTypeEnum.PROPERTY);
                }
            }else{
                sortDiminfo.setOrderBy(orderByStr);
                sortDiminfo.setSortType(SortTypeEnum.DATA);
            }
            // Duplicates are compared on the full raw key, so "Dimension_x" and "Property_x" count
            // as different.
            if(list.contains(orderByStr)){
                getView().showTipNotification(ResManager.loadKDString("排序依据设置重复，请重新设置。", "FloatSortSettingPlugin_3", "epm-emr-formplugin", new Object[0]));
                flag.set(false);
                return;
            }else{
                list.add(orderByStr);
            }
            sortDiminfo.setSortOrder(object.get("sortorder")+"");
            // An empty or unparsable top comes back as null and is treated as 0, meaning no TOP.
            Integer top = getTop(object.get("top"));

            if(top==null){
                top=0;
            }
            // Only one row may carry a nonzero TOP, and only on a DATA basis; isAllowTop turns
            // false after the first accepted one.
            if(top!=0){
                if(!isAllowTop){
                    getView().showTipNotification(ResManager.loadKDString("TOP只能设置一次，请重新设置。", "FloatSortSettingPlugin_4", "epm-emr-formplugin", new Object[0]));
                    flag.set(false);
                    return;
                }else{
                    if(sortDiminfo.getSortType()!=SortTypeEnum.DATA){
                        getView().showTipNotification(ResManager.loadKDString("TOP只能在数据区域内设置，请重新设置。", "FloatSortSettingPlugin_0", "epm-emr-formplugin", new Object[0]));
                        flag.set(false);
                        return;
                    }else{
                        sortDiminfo.setTop(top);
                        isAllowTop=false;
                    }
                }
            }
            sortDiminfos.add(sortDiminfo);
        }
        // The serialized list goes back to the parent before the view closes.
        if(flag.get()){
            this.getView().returnDataToParent(this.toByteSerialized(sortDiminfos));
            this.getView().close();
        }

    }

    /**
     * Any parse failure, including a non-numeric string, yields 0.
     */
    protected Integer getSortOrder(Object obj) {
        try{
            return Integer.parseInt(obj.toString());
        }catch (Exception e){
            return 0;
        }

    }

    /**
     * Unlike getSortOrder, a parse failure yields null, which actionConfirm maps to 0.
     */
    protected Integer getTop(Object object) {
        try{
            return Integer.parseInt(object.toString());
        }catch (Exception e){
            return null;
        }

    }

    /**
     * Rebuilds grid rows from the SortDiminfo list passed in SORTTOPSETTING, reversing the key
     * split done in actionConfirm: DATA keeps orderBy as it is, while DIMENSION and PROPERTY get
     * "Dimension_" or "Property_" prepended. A missing or empty list leaves the grid empty.
     */
    protected void initData() {
        if(this.getFormCustomParam(SORTTOPSETTING)!=null){
            List<SortDiminfo> topSettingOrder = (List<SortDiminfo>) deSerializedBytes((String) this.getFormCustomParam(SORTTOPSETTING));
            if(topSettingOrder!=null&&!topSettingOrder.isEmpty()){
                String orderByVal = "";
                // All rows are created in one batch, and rows[i] is the row index for list entry
                // i.
                int[] rows = getView().getModel().batchCreateNewEntryRow(ENTRYENTITY, topSettingOrder.size());
                for(int i=0;i<topSettingOrder.size();i++){
                    SortDiminfo sortDiminfo = topSettingOrder.get(i);
                    if(sortDiminfo.getSortType()== SortTypeEnum.DATA){
                        orderByVal = sortDiminfo.getOrderBy();
                    }else if(sortDiminfo.getSortType()==SortTypeEnum.DIMENSION){
                        orderByVal = "Dimension"+UNDERSCORE+sortDiminfo.getOrderBy();
                    }else if(sortDiminfo.getSortType()==SortTypeEnum.PROPERTY){
                        orderByVal = "Property"+UNDERSCORE+sortDiminfo.getOrderBy();
                    }
                    getModel().setValue(ORDERBY,orderByVal,rows[i]);
                    getModel().setValue(TITLE,getTitles().get(orderByVal),rows[i]);
                    getModel().setValue(SORTORDER,sortDiminfo.getSortOrder(),rows[i]);
                    getModel().setValue(TOP,sortDiminfo.getTop(),rows[i]);
                }
                // The grid is refreshed once, after every row has its values.
                getView().updateView(ENTRYENTITY);
            }
        }
    }

    /**
     * Builds the orderby choices from the float members of the selected area, followed by those of
     * the data area (columns when isRow, rows otherwise). Entries are paired with headers by
     * position across that combined list: the first headerSize entries get the matching header's
     * "type_number", and the rest get "0", "1" and so on in turn. For example, with two headers
     * and five members, the values are the two header keys, then "0", "1", "2".
     */
    protected void setDropDownList() {
        // 选择区域的浮动成员
        List<String> list = this.getSelectRowFloatRowOrCol(this.getFloatArea(SELECTAREA));
        // 维度
        List<IHeaderInfo> headerInfos = this.isRow() ? this.getMultiAreaSetting().getRowHeaders() : this.getMultiAreaSetting().getColHeaders();
        int headerSize = headerInfos.size();
        int dataIndex = 0;
        // 数据区域的浮动成员
        list.addAll(this.getSelectRowFloatRowOrCol(this.getFloatArea(DATAAREA)));

        ComboEdit comboEdit = (ComboEdit) this.getControl(ORDERBY);
        List<ComboItem> items = new ArrayList<>(10);

        List<String[]> kv = new ArrayList<>(list.size());
        for(int i=0;i<list.size();i++){
            String[] item = new String[2];
            item[0] = buildComboShowName(list.get(i));
            if(i<headerSize){
                item[1] = headerInfos.get(i).getType()+"_"+headerInfos.get(i).getNumber();
            }else{
                item[1] = String.valueOf(dataIndex++);
            }
            kv.add(item);
        }
        // Each [name, value] pair is handed to a DynamicEnum built over items, and the filled
        // items become the combo's options.
        kv.forEach(new DynamicEnum(items));
        comboEdit.setComboItems(items);
        // Cached as base64 so that addEntryRow can read the options back through getDropDownList.
        getPageCache().put("dropDownList", SerializationUtils.serializeToBase64(items));
    }

    private List<ComboItem> dropDownList = null;

    /**
     * Loads the options from the page cache on first use and keeps them; returns null if nothing
     * was cached.
     */
    protected List<ComboItem> getDropDownList(){
        if(null==dropDownList){
            String str = getPageCache().get("dropDownList");
            if(StringUtils.isNotEmpty(str)){
                dropDownList = (List<ComboItem>) SerializationUtils.deSerializeFromBase64(str);
            }
        }
        return dropDownList;
    }

    /**
     * Maps each header's "type_number" key to its display name and stores the map as JSON in the
     * page cache; a null header list caches an empty map.
     */
    protected void setTitles() {
        // 设置项、显示名称
        Map<String, String> titles = new HashMap<>(16);
        List<IHeaderInfo> headerInfos = this.isRow() ? this.getMultiAreaSetting().getRowHeaders() : this.getMultiAreaSetting().getColHeaders();
        if(headerInfos!=null){
            for(int i=0;i<headerInfos.size();i++){
                IHeaderInfo headerInfo = headerInfos.get(i);
                titles.put(headerInfo.getType()+UNDERSCORE+headerInfo.getNumber(), headerInfo.getName());
            }
        }
        getPageCache().put("titles", SerializationUtils.toJsonString(titles));
    }

    private Map<String, String> titles = null;

    /**
     * Reads the cached title map once, falling back to an empty map when the cache holds nothing.
     */
    protected Map<String, String> getTitles() {
        if(null==titles){
            String str = getPageCache().get("titles");
            if(StringUtils.isNotEmpty(str)){
                titles = (Map<String, String>)SerializationUtils.fromJsonString(str,Map.class);
            }else{
                titles = new HashMap<>(16);
            }
        }
        return titles;
    }

    /**
     * Returns the area string for the given custom parameter key, or shows a tip naming the key
     * and returns null when the parameter is missing or empty.
     */
    protected String getFloatArea(String type) {
        if(this.getFormCustomParam(type)==null||!StringUtils.isNotEmpty((String)this.getFormCustomParam(type))){
            getView().showTipNotification(String.format(ResManager.loadKDString("从缓存中获取%s失败，请退出页面后重试。", "FloatSortSettingPlugin_5",
                    "epm-emr-formplugin", new Object[0]), type));
            return null;
        }
        return (String)this.getFormCustomParam(type);
    }

    /**
     * Appends one row until the row count reaches the number of options. The new row defaults to
     * the first option, with its title, sort order 0 and TOP 0, so it may duplicate an existing
     * basis until the user changes it; actionConfirm rejects such duplicates.
     */
    protected void addEntryRow() {
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(ENTRYENTITY);
        int row = entryEntity.size();
        this.dropDownList = this.getDropDownList();
        int size = this.dropDownList.size();
        if(size==row){
            getView().showTipNotification(String.format(ResManager.loadKDString("当前最多新增%s行，没有可新增的数据。", "FloatSortSettingPlugin_6",
                    "epm-emr-formplugin", new Object[0]), size));
            return;
        }
        String orderBy = this.dropDownList.get(0).getValue();
        DynamicObject rowObj = new DynamicObject(entryEntity.getDynamicObjectType());
        rowObj.set(ORDERBY, orderBy);
        rowObj.set(TITLE, this.getTitles().get(orderBy));
        rowObj.set(SORTORDER, 0);
        rowObj.set(TOP, 0);
        // Row creation is bracketed by beginInit and endInit, and then only the new row is
        // refreshed on the view.
        this.getView().getModel().beginInit();
        this.getView().getModel().createNewEntryRow(ENTRYENTITY, row, rowObj);
        this.getView().getModel().endInit();
        this.getView().updateView(ENTRYENTITY, row);
    }

    /**
     * Appends a localized "column" label to the member name when isRow, and a "row" label
     * otherwise.
     */
    protected String buildComboShowName(String in) {
        String name = this.isRow() ?  ResManager.loadKDString("列", "FloatSortSettingPlugin_7", "epm-emr-formplugin", new Object[0])
                : ResManager.loadKDString("行", "FloatSortSettingPlugin_8", "epm-emr-formplugin", new Object[0]);
        in +=name;
        return in;
    }

    /**
     * Row layouts take the columns of the area and column layouts take its rows, through
     * SpreadAreaUtil.
     */
    protected List<String> getSelectRowFloatRowOrCol(String selectarea) {
        return this.isRow() ? SpreadAreaUtil.getCol(selectarea) : SpreadAreaUtil.getRow(selectarea);
    }

    /**
     * Only the string "true" in the isRow custom parameter counts; anything else, including a
     * missing value, means false.
     */
    protected boolean isRow() {
        return "true".equals(this.getFormCustomParam("isRow"));
    }

    private IDataAreaSetting multiAreaSetting = null;

    /**
     * Deserialized once from the areaSetting custom parameter and then reused; a missing or empty
     * parameter throws KDBizException.
     */
    public IDataAreaSetting getMultiAreaSetting() {
        if(multiAreaSetting==null){
            String str = (String)this.getFormCustomParam("areaSetting");
            if(!StringUtils.isNotEmpty(str)){
                throw new KDBizException(ResManager.loadKDString("未传入数据区域设置。", "FloatSortSettingPlugin_9", "epm-emr-formplugin", new Object[0]));
            }
            multiAreaSetting = (IDataAreaSetting) deSerializedBytes(str);
        }
        return multiAreaSetting;
    }
}
