/*
 * Edits the float (expanding) blocks of one template data area, either along rows or along columns
 * depending on the "isRow" form parameter. On creation it deserializes the area setting passed in
 * by the parent form. It builds a per-entry-row member model, a BatchMembEntity that is serialized
 * into the page cache, and fills the entry grid with each block's range, size, member captions and
 * sort text. Property changes keep range, size and start position consistent with each other and
 * push offsets and ranges to the parent view. Field clicks open member and sort sub-forms whose
 * callbacks write back into the cached model. Confirm validates everything, rebuilds the float
 * infos inside the area setting and returns it serialized to the parent form.
 */
package kd.epm.emr.formplugin.template;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.AfterMoveEntryEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.TextEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.epm.emr.business.template.arearangedim.DefaultRowColDimensionEntry;
import kd.epm.emr.business.template.arearangedim.IRowColDimensionEntry;
import kd.epm.emr.business.template.areasetting.DataAreaSetting;
import kd.epm.emr.business.template.areasetting.IDataAreaSetting;
import kd.epm.emr.business.template.areasetting.IFloatInfo;
import kd.epm.emr.business.template.dimension.BatchMembEntity;
import kd.epm.emr.business.template.dimension.IDimension;
import kd.epm.emr.business.template.dimension.RowColDimMember;
import kd.epm.emr.business.template.dimension.SortDiminfo;
import kd.epm.emr.business.template.headerarea.HeaderObject;
import kd.epm.emr.business.template.headerarea.IHeaderInfo;
import kd.epm.emr.business.template.headerarea.IHeaderObject;
import kd.epm.emr.business.template.partition.RowColPartition;
import kd.epm.emr.business.template.service.impl.TemplateMemberServiceImpl;
import kd.epm.emr.common.spread.command.rangedefined.CellArea;
import kd.epm.emr.common.template.EmrDefaultDimMember;
import kd.epm.emr.common.template.enums.SortTypeEnum;
import kd.epm.emr.formplugin.report.helper.SpreadMemberHelper;
import kd.epm.emr.formplugin.template.helper.DimPropertyHelper;
import kd.epm.emr.formplugin.template.helper.TemplateProcessHelper;
import kd.epm.epbs.business.member.f7.NewF7Utils;
import kd.epm.epbs.business.model.f7.MemberF7Parameter;
import kd.epm.epbs.common.enums.RangeF7PropertyCataEnum;
import kd.epm.epbs.common.enums.model.DimTypeEnum;
import kd.epm.epbs.common.model.DefaultDimMember;
import kd.epm.epbs.common.model.IDimensionMember;
import kd.epm.epbs.common.model.bean.MemberBean;
import kd.epm.epbs.common.model.bean.PropValueBean;
import kd.epm.epbs.common.model.cache.EpbsMemberCache;
import kd.epm.epbs.common.model.cache.EpbsMemberCacheHelper;
import kd.epm.epbs.common.model.cache.EpbsModelCacheHelper;
import kd.epm.epbs.common.model.cache.EpbsPropCache;
import kd.epm.epbs.common.model.cache.EpbsPropCacheHelper;
import kd.epm.epbs.common.util.DynamicEnum;
import kd.epm.epbs.common.util.ExcelUtils;
import kd.epm.epbs.common.util.IDUtils;
import kd.epm.epbs.common.util.Point;
import kd.epm.epbs.common.util.RangeModel;
import kd.epm.epbs.common.util.SpreadAreaUtil;
import kd.epm.epbs.formplugin.AbstractBaseFormPlugin;
import kd.epm.epbs.formplugin.EpbsBaseFunction;
import kd.epm.epbs.formplugin.ICommunicateBtwForm;
import kd.epm.epbs.formplugin.model.memberf7.bean.EpbsSelectedMember;

import org.elasticsearch.common.util.set.Sets;

/**
 * Abstract base for row and column float settings. Subclasses supply the member F7 parameter and
 * the template member service. It listens to cell and row clicks so that it always knows which
 * entry row the member and sort actions apply to.
 */
public abstract class AbstractFloatSettingPlugin extends AbstractBaseFormPlugin implements CellClickListener,RowClickEventListener,EpbsBaseFunction {

    protected static final Log log = LogFactory.getLog(AbstractFloatSettingPlugin.class);
    /**
     * Keys of the header and entry fields used below. Floatrange, floatsize, memberdisplay,
     * expandtype, sortrule and the dim0 to dim22 fields live in the entry entity. Floatoffset and
     * floatstartpos live on the form header.
     */
    public static final String FLOATOFFSET = "floatoffset";
    public static final String FLOATRANGE = "floatrange";
    public static final String FLOATSIZE = "floatsize";
    public static final String SORTRULE = "sortrule";
    public static final String MEMBERDISPLAY = "memberdisplay";
    public static final String AREASETTING = "areaSetting";
    public static final String ENTRYENTITY = "entryentity";
    public static final String ITEM_KEY = "itemKey";
    /**
     * Page-cache key for the entry row the user last clicked. Handlers read it back as an int and
     * treat a missing value as -1, meaning no row is chosen.
     */
    public static final String CURRENT_INDEX_ROW = "currentIndexRow";

    public static final String BTN_CONFIRM = "btn_confirm";
    public static final String BTN_CANCEL = "btn_cancel";
    public static final String TOOLBARAPROWPARTION = "toolbaraprowpartion";
    public static final String NEWENTRY = "newentry";
    public static final String SELECTAREA = "selectarea";
    public static final String DATAAREA = "dataarea";
    public static final String SORTTOPSETTING = "sorttopsetting";
    public static final String ORDERBY = "orderby";
    public static final String TITLE = "title";
    public static final String SORTORDER = "sortorder";
    public static final String TOP = "top";
    public static final String FLOATSTARTPOS = "floatstartpos";
    public static final String EXPANDTYPE = "expandtype";
    @Override
    public void registerListener(EventObject e) {
        // Wires the toolbar, the confirm and cancel buttons, and the grid's cell and row click
        // events, so every click first records the current row.
        super.registerListener(e);

        addItemClickListeners(TOOLBARAPROWPARTION);
        addClickListeners(BTN_CONFIRM,BTN_CANCEL);

        EntryGrid entryGrid = this.getControl(ENTRYENTITY);
        entryGrid.addCellClickListener(this);
        entryGrid.addRowClickListener(this);


        // The click keys dim0 to dim22 match the field keys that initRCMembEntry gives to
        // dimensions by position. A click on one of them is routed to openDimF7.
        addClickListeners("dim0","dim1","dim2","dim3","dim4","dim5","dim6","dim7","dim8","dim9","dim10"
                ,"dim11","dim12","dim13","dim14","dim15","dim16","dim17","dim18","dim19","dim20","dim21","dim22",SORTRULE);


    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // All entry loading is skipped when the parent passed no area setting. The parent still
        // receives the float offset, converted to text.
        String area =  (String) this.getFormCustomParam(AREASETTING);
        if(StringUtils.isNotEmpty(area)){
            // The order matters here. initRCMembEntry caches the empty member model and the
            // field-key map that loadEntry reads. setDropDownList runs after loadEntry because it
            // derives its default from the floatoffset value that loadEntry writes.
            initRCMembEntry();
            List<IFloatInfo> floatInfos = getFloatInfos(getMultiAreaSetting(),isRow());
            loadEntry(floatInfos);
            setDropDownList();
        }
        putParentViewCache("floatOffset",getModel().getValue(FLOATOFFSET)+"");
    }

    /**
     * 设置浮动起始位置数据
     */
    protected void setDropDownList() {
        // Offers one combo item per start position returned by the helper for this axis. The item
        // value is the position's index as text, and that same index is later parsed back in the
        // FLOATSTARTPOS branch of propertyChanged.
        IDataAreaSetting areaSetting = getMultiAreaSetting();
        List<String> list = TemplateProcessHelper.getFloatStartPos(areaSetting,isRow());
        ComboEdit comboEdit = this.getControl(FLOATSTARTPOS);
        List<ComboItem> items = new ArrayList<>(10);
        List<String[]> keysAndValues = new ArrayList<>(list.size());
        for(int i = 0; i< list.size(); i++){
            String[] keysAndValue = new String[2];
            keysAndValue[0] = list.get(i);
            keysAndValue[1] = String.valueOf(i);
            keysAndValues.add(keysAndValue);
        }
        // Each key/value pair is handed to a DynamicEnum built over the items list. The list it
        // fills is then set as the combo's items.
        keysAndValues.forEach(new DynamicEnum(items));
        comboEdit.setComboItems(items);

        //根据当前浮动偏移计算列表默认选项
        Object floatOffsetObj = getModel().getValue("floatoffset");
        // A floatoffset that is not an Integer counts as 0. With 0, the default becomes the last
        // item.
        int floatOffset = 0;
        if(floatOffsetObj instanceof Integer){
            floatOffset = (int) floatOffsetObj;
        }
        // The default index is size minus offset minus 1. For example, 4 positions and an offset
        // of 1 select value "2". No default is set when the offset is not smaller than the item
        // count.
        if(!items.isEmpty() && items.size()> floatOffset){
            getModel().setValue(FLOATSTARTPOS, String.valueOf(items.size() - floatOffset - 1));
        }
    }

    /**
     * 初始化行列成员
     */
    protected void initRCMembEntry(){
        //取维度 获取当前行列对应维度
        List<IDimension> allDims = getTemplateMemberService().getAllDims(getBizModelId());
        // Indexes every dimension of the business model by its number, so the overload can resolve
        // the area's row or column dimension numbers in one lookup each.
        if(allDims != null){
            Map<String,IDimension> dimObjsMap = new HashMap<>(16);
            allDims.forEach(dimObj->{
                dimObjsMap.put(dimObj.getNumber(), dimObj);
            });
            log.info("initRCMembEntry all number:{}",dimObjsMap.keySet().toString());
            initRCMembEntry(dimObjsMap);
        }
    }


    /**
     * 初始化分录成员
     *
     */
    private void initRCMembEntry(Map<String,IDimension> dimObjs) {
        // Builds a fresh, row-less member model that holds only the dimensions of this axis. It
        // also shows one dimN field per dimension and caches both the model and the
        // number-to-field map. Nothing is cached when the area setting is null.
        BatchMembEntity membsEntity = new BatchMembEntity();
        IDataAreaSetting as = getMultiAreaSetting();
        if(as == null){
            return;
        }
        if(!isRow()) {
            // In column mode the size field is relabelled to a column count, because each block
            // then spans columns.
            TextEdit textEdit = this.getControl(FLOATSIZE);
            textEdit.setCaption(new LocaleString(ResManager.loadKDString("列数","AbstractFloatSettingPlugin_0", "epm-emr-formplugin", new Object[0])));
        }

        List<String> dims = null;
        if(isRow()){
            dims = as.getRowdims();
        }else{
            dims = as.getColdims();
        }
        if(dims != null){
            log.info("dim row :{}",dims.toString());
            // Dimensions are added in the order of the area's dimension list. Numbers missing from
            // the business model are skipped, so a position in the model can differ from the
            // position in that list.
            dims.forEach(d->{
                IDimension obj = dimObjs.get(d);
                if(obj != null){
                    membsEntity.addDimension(obj.getId(), obj.getNumber(), obj.getName(), obj.getDSeq(), obj.getMemberModel());
                }
            });

            Map<String, String> fieldKeys = new HashMap<>(16);

            if(!membsEntity.getDimensions().isEmpty()){

                // The field index equals the dimension's position in membsEntity. For example, the
                // second added dimension gets dim1. closedCallBack, propertyChanged and openDimF7
                // rely on this when they parse N from "dimN" and use it as an array slot.
                int seq = 0;

                for(IDimension dim : membsEntity.getDimensions()){
                    log.info("add textEdit:{}","dim"+seq);
                    TextEdit textEdit = this.getControl("dim"+ seq++);
                    textEdit.setCaption(new LocaleString(dim.getName()));
                    textEdit.setVisible(null,true);

                    fieldKeys.put(dim.getNumber(), textEdit.getKey());
                }
            }
            // The field-key map is cached only when the setting has a dimension list for this
            // axis. The member model is cached in both cases.
            cacheFieldKeys(fieldKeys);
        }

        cacheBatMembEntityModel(membsEntity);
    }



    /**
     * 原始区域数据显示对应数据
     */
    protected List<IFloatInfo> getFloatInfos(IDataAreaSetting multiAreaSetting,boolean isRow) {
        // Keeps only the float infos that lie on the current axis, meaning their row offset (or
        // column offset) is greater than -1. Their order is kept, and loadEntry, sync and the
        // entry rows all rely on index i meaning the same block.
        List<IFloatInfo> floatInfos = new ArrayList<>();
        if(multiAreaSetting.getFloatInfos() != null) {
            for (IFloatInfo floatInfo : multiAreaSetting.getFloatInfos()) {
                if(isRow && floatInfo.getRow_offset()>-1){
                    floatInfos.add(floatInfo);
                }else if(!isRow && floatInfo.getCol_offset()>-1){
                    floatInfos.add(floatInfo);
                }
            }
        }
        return floatInfos;
    }

    /**
     * 加载浮动区域信息
     */
    protected void loadEntry(List<IFloatInfo> floatInfos) {
        // A null or empty list leaves the grid untouched and floatoffset unset.
        if (floatInfos == null || floatInfos.isEmpty()) {
            return;
        }
        IDataModel dataModel = this.getModel();
        // The offset shown is taken from the first block only. The FLOATSTARTPOS branch writes the
        // same offset into every block of this axis, so they are expected to agree.
        multiAreaSetting = getMultiAreaSetting();
        //浮动偏移
        dataModel.setValue(FLOATOFFSET, floatInfos.get(0).getFloat_offset());
        dataModel.batchCreateNewEntryRow(ENTRYENTITY, floatInfos.size());

        // 计算浮动范围
        int fs = 0;

        // 获取当前表格数据
        BatchMembEntity batchMembEntity = sync(multiAreaSetting, getBatMembEntityModel());
        List<RowColDimMember[]> memberRows = batchMembEntity.getMemberRows();
        List<IDimension> dimensions = batchMembEntity.getDimensions();
        fieldKeys = getFieldKeys();

        //排序维度显示
        List<IHeaderInfo> headerInfos = isRow()?multiAreaSetting.getRowHeaders():multiAreaSetting.getColHeaders();

        for (int i = 0; i < floatInfos.size(); i++) {
            IFloatInfo floatInfo = floatInfos.get(i);
            // 浮动大小
            fs = isRow() ? floatInfo.getRowEnd_offset() - floatInfo.getRow_offset() + 1 : floatInfo.getColEnd_offset() - floatInfo.getCol_offset() + 1;
            // 浮动区域
            String floatRange = multiAreaSetting.getFloatRange(floatInfo, new RangeModel(multiAreaSetting.getAreaRange())).toString();
            // 成员
            RowColDimMember[] members = memberRows.get(i);
            //浮动大小
            dataModel.setValue(FLOATSIZE, fs, i);
            dataModel.setValue(FLOATRANGE, floatRange, i);
            // 成员显示来源
            dataModel.setValue(MEMBERDISPLAY, floatInfo.getMemberDisplay(), i);
            // 展开方式
            dataModel.setValue(EXPANDTYPE,floatInfo.getExpandType(),i);
            //如果为自动展开则浮动大小不能编辑
            if("1".equals(floatInfo.getExpandType())){
                this.getView().setEnable(Boolean.FALSE,i, new String[]{FLOATSIZE});
            }
            // 排序规则
            dataModel.setValue(SORTRULE, getSortInfoName(floatInfo.getSortDimInfos(),headerInfos,floatRange,multiAreaSetting.getAreaRange()), i);

            // 成员来源
            for (int j = 0; j < members.length; j++) {
                // Slot j of a member row belongs to dimension j of the model. A slot left null by
                // sync leaves the matching dim field empty.
                if (members[j] != null) {
                    String dimNumber = dimensions.get(j).getNumber();
                    dataModel.setValue(fieldKeys.get(dimNumber), getMembShowInfo(dimNumber, members[j]), i);
                }
            }
        }
    }

    /**
     * 获取排序显示信息
     */
    protected String getSortInfoName(List<SortDiminfo> sortInfoList,List<IHeaderInfo> headerInfos,String floatRange,String areaRange){
        // Builds the read-only sort summary. Each rule is rendered as position label, order label
        // and an optional TOP count, and the rules are joined with "; " plus a newline. A null or
        // empty list gives "".
        if(CollectionUtils.isEmpty(sortInfoList)){
            return "";
        }
        String sortUP = ResManager.loadKDString("升序","AbstractFloatSettingPlugin_1",
                "epm-emr-formplugin", new Object[0]);
        String sortDown = ResManager.loadKDString("降序","AbstractFloatSettingPlugin_2",
                "epm-emr-formplugin", new Object[0]);

        String sortbyMem = ResManager.loadKDString("成员顺序","AbstractFloatSettingPlugin_3",
                "epm-emr-formplugin", new Object[0]);

        List<String> showList = new ArrayList<>(sortInfoList.size());
        for(SortDiminfo sortInfo:sortInfoList){
            StringBuilder sb = new StringBuilder();
            String orderBy = getOrderBy(floatRange,areaRange,headerInfos,sortInfo);
            // Sort order "0" means ascending and "1" means descending. Any other value, including
            // null, is shown as member order.
            String sortBy = "0".equals(sortInfo.getSortOrder())?sortUP:("1".equals(sortInfo.getSortOrder())?sortDown:sortbyMem);
            sb.append(orderBy).append("，").append(sortBy);
            // For example, a rule resolved to column C with order "1" and top 5 renders as the
            // column label, the descending label and then TOP：5.
            if(sortInfo.getTop() != null){
                sb.append("，TOP：").append(sortInfo.getTop());
            }
            showList.add(sb.toString());
        }

        return String.join("; \n",showList);

    }

    protected String getMembShowInfo(String dimNumber, RowColDimMember member) {
        // A null member yields null, which callers write to the dim field to clear it.
        if (member != null) {

            return TemplateProcessHelper.getMemberShowInfo(getModelId(), dimNumber, member.getMembers());
        }
        return null;
    }

    /**
     * Names of properties whose change events propertyChanged ignores. It is assigned just before
     * the plugin writes floatrange, floatsize or floatoffset itself, so that a range change does
     * not trigger a size change that in turn rewrites the range again.
     */
    private Set<String> ignoreChangeProperties = null;
    /**
     * 修改浮动位置 、 选择成员后 计算行数行列数
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {

        String propKey = e.getProperty().getName();
        if(ignoreChangeProperties != null && ignoreChangeProperties.contains(propKey)){
            return;
        }

        // The current row comes from the page cache and not from the event. -1 means no row has
        // been clicked.
        String currentIndexRow = this.getPageCache().get(CURRENT_INDEX_ROW);
        int index = -1;
        if(StringUtils.isNotEmpty(currentIndexRow)){
            index = Integer.parseInt(currentIndexRow);
        }
        // Choosing members for a dim field is handled in closedCallBack. This branch only reacts
        // to the field being cleared, and then it nulls the matching slot. For example, clearing
        // dim3 on row 2 sets memberRows[2][3] to null.
        if(propKey.startsWith("dim")){
            if(index==-1){
                return;
            }
            if(e.getChangeSet()[0].getNewValue()==null || "".equals(e.getChangeSet()[0].getNewValue())){
                //清空维度成员内容
                BatchMembEntity membersModel = getBatMembEntityModel();
                //当前维度所在列索引
                int fieldIndex = Integer.parseInt(propKey.substring("dim".length()));
                membersModel.getMemberRows().get(index)[fieldIndex] = null;
                this.cacheBatMembEntityModel(membersModel);
            }
        }else{
            Object newValue = e.getChangeSet()[0].getNewValue();
            DynamicObject dynamicObject = e.getChangeSet()[0].getDataEntity();
            // For an entry field the row is its 1-based seq minus one. For a header field such as
            // floatstartpos the row falls back to 0.
            int entryRowIndex = dynamicObject.getDynamicObjectType() instanceof EntryType ? dynamicObject.getInt("seq")-1 : 0;
            switch (propKey){
                case FLOATSTARTPOS:
                    IDataAreaSetting areaSetting = getMultiAreaSetting();
                    String rangeStart = areaSetting.getAreaRangeStart();
                    // In row mode the area's starting column is used, and in column mode its
                    // starting row, because the float headers sit before the data on that axis.
                    int startXY = isRow()?ExcelUtils.pos2X(rangeStart):ExcelUtils.pos2Y(rangeStart);
                    //原始浮动起始位置
                    int headerSize = isRow()?areaSetting.getRowHeaders().size():areaSetting.getColHeaders().size();
                    // The initial start is the area start minus the number of header rows or
                    // columns. A negative value means the headers do not fit before the area, so
                    // the change is rejected with a notification.
                    int floatStartInit = startXY - headerSize;
                    if(floatStartInit <0 ){
                        this.getView().showErrorNotification(ResManager.loadKDString("行维度预留标题行单元格空间不足，请检查调整后再设置。",
                                "AbstractFloatSettingPlugin_4", "epm-emr-formplugin", new Object[0]));
                        return;
                    }
                    //当前浮动起始位置
                    int newPos = newValue==null?0:Integer.parseInt(newValue+"");
                    //计算浮动偏移量
                    int newOffset = floatStartInit-newPos;
                    putParentViewCache("floatOffset",newOffset+"");

                    int cnt = getModel().getEntryRowCount(ENTRYENTITY);
                    if(cnt > 0){
                        String[] updatedRange = new String[cnt];
                        CellArea selectorArea = null;
                        if(index==-1){
                            index = 0;
                        }

                        //重新计算每一行浮动区域对应的坐标 并刷新
                        for(int i=0;i<cnt;i++){
                            // Each range keeps its span but has its start coordinate on the header
                            // axis moved to the new position. Row mode sets the column, and column
                            // mode sets the row. The string is recorded before the selector copy
                            // is zeroed.
                            String range = (String)getModel().getValue(FLOATRANGE,i);
                            if(StringUtils.isNotEmpty(range)){
                                CellArea cellArea = new CellArea(range);
                                if(isRow()){
                                    cellArea.setC(newPos);
                                }else{
                                    cellArea.setR(newPos);
                                }
                                updatedRange[i]=cellArea.toString();
                                // For the current row, or row 0 when none was clicked, the same
                                // area with that coordinate set to 0 becomes the selection sent to
                                // the parent.
                                if(i == index){
                                    if(isRow()){
                                        cellArea.setC(0);
                                    }else{
                                        cellArea.setR(0);
                                    }
                                    selectorArea = cellArea;
                                }
                            }
                        }

                        if(selectorArea != null){
                            //修改父工作空间浮动范围
                            IFormView pv = this.getView().getParentView();
                            // Publishes the selection as the parent's floatrange parameter. It
                            // then lets every parent plugin implementing ICommunicateBtwForm
                            // react, and finally sends the queued actions so the parent view
                            // refreshes.
                            pv.getFormShowParameter().setCustomParam(FLOATRANGE, selectorArea.toString());

                            FormViewPluginProxy proxy = (FormViewPluginProxy) pv.getService(FormViewPluginProxy.class);
                            proxy.getPlugIns().forEach(plugin->{
                                if(ICommunicateBtwForm.class.isAssignableFrom(plugin.getClass())){
                                    ICommunicateBtwForm.class.cast(plugin).communicateMsg();
                                }
                            });
                            this.getView().sendFormAction(pv);
                        }

                        // Writes the new offset into every float info on this axis in the cached
                        // area setting. sync(BatchMembEntity, IDataAreaSetting) then reads the
                        // offset back from the floatoffset field.
                        areaSetting.getFloatInfos().forEach(fi -> {
                            if(isRow()&& fi.getRow_offset()>-1){
                                fi.setFloat_offset(newOffset);
                            }else if(!isRow() && fi.getCol_offset()>-1){
                                fi.setFloat_offset(newOffset);
                            }
                        });

                        // Floatrange and floatoffset are ignored while the shifted ranges are
                        // written, so the FLOATRANGE branch does not recompute sizes for a move
                        // that keeps every span.
                        ignoreChangeProperties = Sets.newHashSet(FLOATRANGE,FLOATOFFSET);
                        for(int i=0 ; i<cnt ; i++){
                            getModel().setValue(FLOATRANGE,updatedRange[i],i);
                        }
                    }
                    // The offset is stored even when the grid has no rows, so validate and the
                    // confirm path see the latest value.
                    getModel().setValue(FLOATOFFSET,newOffset);
                    break;
                case FLOATRANGE:
                    if(newValue != null && StringUtils.isNotEmpty((String)newValue)){
                        // Only a two-part range "start:end" is handled. In row mode the size is
                        // the inclusive row span (y), and in column mode the column span (x). For
                        // example, "B3:D6" in row mode gives 1 + (6 - 3) = 4.
                        String[] floatrangeSplit = ((String)newValue).split(":");
                        if(floatrangeSplit.length == 2) {
                            Point startPoint = ExcelUtils.pos2Point(floatrangeSplit[0]);
                            Point endPoint = ExcelUtils.pos2Point(floatrangeSplit[1]);
                            // Floatsize is ignored while the derived size is written, so the
                            // FLOATSIZE branch does not rebuild the range it came from.
                            ignoreChangeProperties = Collections.singleton(FLOATSIZE);
                            int floatsize = isRow() ?( 1 + (endPoint.y - startPoint.y)) : ( 1 + (endPoint.x - startPoint.x));
                            getModel().setValue(FLOATSIZE,String.valueOf(floatsize),entryRowIndex);
                        }
                    }
                    break;
                case FLOATSIZE:
                    if(newValue != null){
                        // Rebuilds the range end from the unchanged start cell and the new size.
                        // In row mode the end column is kept, and the end row becomes the start
                        // row plus the size minus 1. For example, "B3:D6" with size 2 becomes
                        // "B3:D4".
                        String floatrange = dynamicObject.getString(FLOATRANGE);
                        if(StringUtils.isNotEmpty(floatrange)){
                            String[] floatrangeSplit = floatrange.split(":");
                            if(floatrangeSplit.length == 2){
                                Point startPoint = ExcelUtils.pos2Point(floatrangeSplit[0]);
                                Point endPoint = ExcelUtils.pos2Point(floatrangeSplit[1]);
                                ignoreChangeProperties = Collections.singleton(FLOATRANGE);
                                String endPos = isRow() ? ExcelUtils.xy2Pos(endPoint.x, startPoint.y + (Integer)newValue - 1) : ExcelUtils.xy2Pos(startPoint.x + (Integer)newValue - 1, endPoint.y);
                                getModel().setValue(FLOATRANGE, floatrangeSplit[0] + ":" + endPos,entryRowIndex);
                            }
                        }
                    }
                    break;
                case SORTRULE:
                    // An empty sort text on the current row clears that row's slot in the model.
                    // Sort rules themselves are set through the sort dialog callback.
                    if(index == -1){
                        return;
                    }
                    // 删除排序规则
                    if(e.getChangeSet()[0].getNewValue()==null || "".equals(e.getChangeSet()[0].getNewValue())){
                        BatchMembEntity membersModel = getBatMembEntityModel();
                        membersModel.getSortInfoList().set(index, null);
                        this.cacheBatMembEntityModel(membersModel);
                    }
                    break;
                case EXPANDTYPE:
                     //浮动展开方式变成自动展开，则浮动大小不可编辑并设置为1
                    if("1".equals(newValue)){
                        this.getView().setEnable(Boolean.FALSE,entryRowIndex, new String[]{FLOATSIZE});
                        getModel().setValue(FLOATSIZE,1,entryRowIndex);
                    }else{
                        this.getView().setEnable(Boolean.TRUE,entryRowIndex, new String[]{FLOATSIZE});
                    }
                    break;
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String clickKey = ((Control)evt.getSource()).getKey();
        String currentIndexRow = this.getPageCache().get(CURRENT_INDEX_ROW);
        int index = -1;
        if(StringUtils.isNotEmpty(currentIndexRow)){
            index = Integer.parseInt(currentIndexRow);
        }

        // Confirm runs validate first. It then converts the cached member model back into the area
        // setting, returns the serialized setting to the parent and closes this form.
        if(clickKey.equals(BTN_CONFIRM)){
            if(!validate()){
                return;
            }
            //浮动区域信息同步数据模型
            IDataAreaSetting areaSetting = getMultiAreaSetting();
            IDataAreaSetting newArea = sync(getBatMembEntityModel(),areaSetting);
            this.getView().returnDataToParent(toByteSerialized(newArea));

            this.getView().close();
        }else if(clickKey.equals(SORTRULE)){
            // The sort dialog needs a chosen row and a fully valid grid, because it is handed that
            // row's range and the current offset.
            if(index != -1 && validate()) {
                openFloatSort(index);
            }
        }else if(clickKey.startsWith("dim")){
            // A dim field opens the member F7 only after a row has been clicked, since the
            // selection is stored per row.
            if (index != -1)
                openDimF7(clickKey,index);
        }
    }
    /**
     * ---------------------单元格点击事件---------------------------
     */
    public void cellClick(CellClickEvent cellClickEvent) {
        // Every cell click records its row, so the dim and sort buttons act on it. Clicks on the
        // sort or dim cells need nothing further here.
        String fieldKey = cellClickEvent.getFieldKey();
        int rowIndex = cellClickEvent.getRow();
        this.getPageCache().put(CURRENT_INDEX_ROW,String.valueOf(rowIndex));
        if(fieldKey.equals(SORTRULE) || fieldKey.startsWith("dim")){
            return;
        }else if(FLOATRANGE.equals(fieldKey)){
            // A click on a range cell publishes this page id and the row index to the parent's
            // page cache.
            putParentViewCache("pageId",this.getView().getPageId());
            putParentViewCache("floatRangeIndex",String.valueOf(cellClickEvent.getRow()));
        }



    }

    private void openFloatSort(int rowIndex) {
        EntryGrid eg = this.getControl(ENTRYENTITY);
        this.getModel().getEntryRowEntity(ENTRYENTITY,eg.getSelectRows()[0]);
        BatchMembEntity batchMembEntity = getBatMembEntityModel();
        // Opens the sort sub-form as a modal. The SORTRULE action id routes its result to
        // closedCallBack. It passes the axis flag, the current offset, the raw area parameter, the
        // model id, this row's range as the selected area and the whole data area range.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("epbs_floatsort_base");
        formShowParameter.setShowTitle(true);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, SORTRULE));
        formShowParameter.setCustomParam("isRow",this.getFormCustomParam("isRow"));
        //原始浮动偏移
        formShowParameter.setCustomParam("floatOffset",getModel().getValue(FLOATOFFSET));
        formShowParameter.setCustomParam(AREASETTING,this.getFormCustomParam(AREASETTING));
        formShowParameter.setCustomParam("modelid",getModelId());
        formShowParameter.setCustomParam(SELECTAREA,getModel().getValue(FLOATRANGE,rowIndex));
        formShowParameter.setCustomParam(DATAAREA, getMultiAreaSetting().getAreaRange());
        List<SortDiminfo> sortDiminfoList = batchMembEntity.getSortInfoList().get(rowIndex);
        // Existing rules are sent only when the row has at least one, so an empty or null slot
        // opens the dialog blank.
        if(CollectionUtils.isNotEmpty(sortDiminfoList)){
            formShowParameter.setCustomParam(SORTTOPSETTING, toByteSerialized(sortDiminfoList));
        }

        this.getView().showForm(formShowParameter);
    }


    /**
     * 转换为 成员类
     */
    protected RowColDimMember toRowColDimMember(ListSelectedRowCollection rows){
        // Turns the F7's returned rows into one RowColDimMember. The view, float, quick-add and
        // default-parent settings come from the first row's data map. Every row contributes one
        // member from its selectMember entry.
        RowColDimMember members = new RowColDimMember();

        if(CollectionUtils.isNotEmpty(rows)) {
            Map<String, Object> dataParams = rows.get(0).getDataMap();

            members.setViewId(IDUtils.toLong(dataParams.get("viewId")));
            members.setViewNumber((String) dataParams.get("viewNumber"));
            // A missing or non-Boolean flag counts as false.
            Object value = dataParams.get("chkfloat");
            if (value instanceof Boolean) {
                members.setFloat((Boolean) value);
            } else {
                members.setFloat(false);
            }
            value = dataParams.get("chkaddnew");
            if (value instanceof Boolean) {
                members.setQuickAddNew((Boolean) value);
            } else {
                members.setQuickAddNew(false);
            }
            Object parentValue = dataParams.get("parent");
            // The default parent is set only when the F7 returned a DynamicObject. Its id, number
            // and name are copied into a plain member.
            if (parentValue instanceof DynamicObject) {
                DynamicObject parent = (DynamicObject) parentValue;
                IDimensionMember defaultMember = new DefaultDimMember();
                defaultMember.setId(parent.getLong("id"));
                defaultMember.setNumber(parent.getString("number"));
                defaultMember.setName(parent.getString("name"));
                members.setDefaultParent(defaultMember);
            }


            for (ListSelectedRow row : rows) {
                EpbsSelectedMember member = (EpbsSelectedMember) row.getDataMap().get("selectMember");
                members.getMembers().add(transMember(member));
            }
        }
        // Empty input still yields a member object with no members. closedCallBack turns that case
        // into null.
        return members;
    }

    private static IDimensionMember transMember(EpbsSelectedMember selectData){
        // Copies the F7 selection's identity, scope, type, long number, view and parent number
        // into a template member.
        Long id = selectData.getId();
        String number = selectData.getNumber();
        String name = selectData.getName();
        IDimensionMember member = new EmrDefaultDimMember(id,name,number);
        member.setScope(selectData.getScope());
        member.setType(selectData.getType());
        member.setLongNumber(selectData.getLongNumber());
        member.setViewId(selectData.getViewId());
        member.setViewNumber(selectData.getViewNumber());
        member.setParentNum(selectData.getParentNumber());
        return member;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        // Both member-select actions carry a ListSelectedRowCollection. Any other return data,
        // such as a cancelled dialog, leaves the row unchanged.
        if(actionId.equals("memberselect") || "floatEntitySelect".equals(actionId)){
            if(closedCallBackEvent.getReturnData() instanceof ListSelectedRowCollection){
                RowColDimMember backMemb = toRowColDimMember((ListSelectedRowCollection)closedCallBackEvent.getReturnData());
                if(backMemb==null){
                    return;
                }
                // An empty selection stores null in the slot, which validate later reports as an
                // incomplete row.
                if(backMemb.getMembers().isEmpty()){
                    backMemb = null;
                }
                // The field key was stored by openDimF7. Its number after "dim" is both the
                // member-row slot and the dimension index.
                String fieldKey = this.getPageCache().get("currentEntityField");
                IDataModel dataModel = this.getModel();
                String cuurrentIndexRow = this.getPageCache().get(CURRENT_INDEX_ROW);
                // The row clicked before the dialog opened wins. The grid's current row is used
                // only when none was recorded.
                int rowIndex = dataModel.getEntryCurrentRowIndex(ENTRYENTITY);
                if(StringUtils.isNotEmpty(cuurrentIndexRow)){
                    rowIndex = Integer.parseInt(cuurrentIndexRow);
                }
                // 保存维度成员
                BatchMembEntity membersModel = getBatMembEntityModel();
                //当前维度所在列索引
                int fieldIndex = Integer.parseInt(fieldKey.substring("dim".length()));
                //设置成员
                membersModel.getMemberRows().get(rowIndex)[fieldIndex] = backMemb;
                // 显示维度成员
                String dimNumber = membersModel.getDimensions().get(fieldIndex).getNumber();
                // The caption is written before the cached row index is removed. That way, when
                // the caption becomes empty, propertyChanged still knows the row and clears the
                // same slot.
                dataModel.setValue(fieldKey, getMembShowInfo(dimNumber, backMemb));
                this.cacheBatMembEntityModel(membersModel);
                this.getPageCache().remove(CURRENT_INDEX_ROW);
            }
        }else if(actionId.equals(SORTRULE)){
            Object returnData = closedCallBackEvent.getReturnData();
            String currentIndexRow = this.getPageCache().get(CURRENT_INDEX_ROW);
            IDataModel dataModel = this.getModel();
            int rowIndex = dataModel.getEntryCurrentRowIndex(ENTRYENTITY);
            if(StringUtils.isNotEmpty(currentIndexRow)){
                rowIndex = Integer.parseInt(currentIndexRow);
            }
            BatchMembEntity membersModel = getBatMembEntityModel();
            if(returnData != null) {
                // "reset" empties the row's rule list and clears the text. The empty text also
                // enters the SORTRULE branch of propertyChanged, which nulls this row's slot while
                // the row index is still cached.
                if("reset".equals(returnData)){
                    List<SortDiminfo> resetSortInfos = membersModel.getSortInfoList().get(rowIndex);
                    if(resetSortInfos != null){
                        resetSortInfos.clear();
                    }
                    getModel().setValue(SORTRULE,"",rowIndex);
                }else if (returnData instanceof String) {
                    // Any other string is a serialized rule list. It replaces the row's slot, and
                    // the summary is rebuilt against this row's range.
                    List<SortDiminfo> sortInfos = (List) deSerializedBytes((String) returnData);
                    String floatRange = (String)dataModel.getValue(FLOATRANGE, rowIndex);
                    membersModel.getSortInfoList().set(rowIndex, sortInfos);
                    //排序设置中的排序区域等于浮动区域，可以统一到被选区域
                    List<IHeaderInfo> headerInfos = isRow()?getMultiAreaSetting().getRowHeaders():getMultiAreaSetting().getColHeaders();
                    getModel().setValue(SORTRULE,getSortInfoName(sortInfos,headerInfos,floatRange,getMultiAreaSetting().getAreaRange()),rowIndex);
                }
            }
            getView().updateView(SORTRULE, rowIndex);
            this.cacheBatMembEntityModel(membersModel);
            this.getPageCache().remove(CURRENT_INDEX_ROW);
        }
    }




    private String getOrderBy(String floatArea, String areaRange, List<IHeaderInfo> headerInfos, SortDiminfo sortDiminfo) {
        // Resolves a rule to a column label in row mode or a row label in column mode. An index
        // that is out of range, or a header that does not match, gives "".
        String suffix = "";
        if(isRow()){ //取列
            suffix = ResManager.loadKDString("列","AbstractFloatSettingPlugin_5",
                    "epm-emr-formplugin", new Object[0]);
            if(sortDiminfo.getSortType() == SortTypeEnum.DATA){
                // A DATA rule stores an index into the columns of the whole data area. For
                // example, 2 picks the third entry of SpreadAreaUtil.getCol for the area.
                int index = Integer.parseInt(sortDiminfo.getOrderBy());
                List<String> list = SpreadAreaUtil.getCol(areaRange);
                if(index < list.size()){
                    return list.get(index) + suffix;
                }
            }else{
                // A dimension or property rule must name a header whose type matches the rule
                // type. The header's position i then picks the i-th column of the float range. For
                // example, a match on the second header of "B3:D6" yields the entry for C.
                for(int i=0;i<headerInfos.size();i++){
                    IHeaderInfo hi = headerInfos.get(i);
                    if(!hi.getNumber().equals(sortDiminfo.getOrderBy())){
                        continue;
                    }
                    if(!((sortDiminfo.getSortType()== SortTypeEnum.DIMENSION && "Dimension".equals(hi.getType()))
                            || (sortDiminfo.getSortType()== SortTypeEnum.PROPERTY && "Property".equals(hi.getType())))){
                        continue;
                    }
                    List<String> list = SpreadAreaUtil.getCol(floatArea);
                    if(i < list.size()){
                        return list.get(i) + suffix;
                    }
                }
            }

        }else{ //取行
            suffix = ResManager.loadKDString("行","AbstractFloatSettingPlugin_6",
                    "epm-emr-formplugin", new Object[0]);
            if(sortDiminfo.getSortType() == SortTypeEnum.DATA){
                // Column mode mirrors the row logic using rows. A DATA index selects from the rows
                // of the whole area, and a header match selects from the rows of the float range.
                int index = Integer.parseInt(sortDiminfo.getOrderBy());
                List<String> list = SpreadAreaUtil.getRow(areaRange);
                if(index < list.size()){
                    return list.get(index) + suffix;
                }
            }else{
                for(int i=0;i<headerInfos.size();i++){
                    IHeaderInfo hi = headerInfos.get(i);
                    if(!hi.getNumber().equals(sortDiminfo.getOrderBy())){
                        continue;
                    }
                    if(!((sortDiminfo.getSortType()== SortTypeEnum.DIMENSION && "Dimension".equals(hi.getType()))
                            || (sortDiminfo.getSortType()== SortTypeEnum.PROPERTY && "Property".equals(hi.getType())))){
                        continue;
                    }
                    List<String> list = SpreadAreaUtil.getRow(floatArea);
                    if(i < list.size()){
                        return list.get(i) + suffix;
                    }
                }
            }
        }
        return "";
    }
    /**
     * 打开成员维度f7界面
     */
    protected void openDimF7(String key,int currentIndexRow) {
        // Opens the member selector for one dim field of one row. Out-of-range field or row
        // indexes return silently without opening anything.
        if(StringUtils.isEmpty(key) || currentIndexRow<0){
            return;
        }
        BatchMembEntity batchMembEntity = getBatMembEntityModel();

        // The dimension index is the text after the "dim" prefix. For example, "dim4" gives 4.
        int dimIndex = Integer.parseInt(key.substring(3, key.length()));
        if(batchMembEntity == null || batchMembEntity.getDimensions() == null || dimIndex < 0 || dimIndex >= batchMembEntity.getDimensions().size()
        || currentIndexRow >= batchMembEntity.getMemberRows().size()){
            return;
        }
        IDimension dimsion = batchMembEntity.getDimensions().get(dimIndex);

        RowColDimMember[] rowMembs = batchMembEntity.getMemberRows().get(currentIndexRow);
        MemberF7Parameter f7Param = getMemberF7Parameter(getModelId(), (dimsion.getId()));

        DimTypeEnum dimTypeEnum = EpbsModelCacheHelper.get(getModelId()).getDimTypeEnumByDimNumber(dimsion.getNumber());
        //如果是币种不显示动态币种
        if(DimTypeEnum.Currency == dimTypeEnum){
            f7Param.addCustomCommFilter(new QFilter("number","!=","DC"));
        }
        RowColDimMember member = rowMembs[dimIndex];
        // New selections default to float. An existing member supplies its own float flag and,
        // when it is float, its quick-add setting and default parent.
        f7Param.setFloat(true);
        if(member != null){
            f7Param.setFloat(member.isFloat());
            if(f7Param.isFloat()){
                f7Param.setFloatAddNew(member.isQuickAddNew());
                if(member.isQuickAddNew() && member.getDefaultParent()!=null){
                    f7Param.setFloatParentId(member.getDefaultParent().getId());
                }
            }
            if(CollectionUtils.isNotEmpty(member.getMembers())){
                // Already chosen members are pre-selected with their scopes, keyed by id. A linked
                // map keeps them in the order they were chosen.
                Map<Long, Integer> selected = Maps.newLinkedHashMapWithExpectedSize(member.getMembers().size());
                for(IDimensionMember dimMember : member.getMembers()){
                    selected.put(dimMember.getId(), dimMember.getScope());
                }
                f7Param.setSelectIds(selected);
            }
            if(StringUtils.isNotEmpty(member.getViewNumber())){
                // The stored view number is turned back into the view id that the selector needs.
                f7Param.setViewId(EpbsModelCacheHelper.get(getModelId()).getView(dimsion.getNumber(), member.getViewNumber()).getId());
            }
        }

        f7Param.setBizModelId(getBizModelId());
        SpreadMemberHelper.addViewQFilterForF7Param(f7Param, new ArrayList<>(16),new ArrayList<>(16),true);
        // Records which dim field was clicked, so closedCallBack knows which slot the returned
        // members belong to.
        this.getPageCache().put("currentEntityField", key);
        f7Param.setMultiSelect(true);
        f7Param.setEnableView(true);
        f7Param.setShowCustomProperty(true);
        // 切换时是否清空之前选择的成员
        f7Param.setClearSelectWhenChangeView(true);
        // 是否需要加载所有选中成员的详细信息
        f7Param.setReturnAllData(true);
        // 权限
        f7Param.setVerifyPermission(true);
        f7Param.setCutTree(false);
        f7Param.setReturnClassName(ListSelectedRow.class.getName());
        // The selector returns ListSelectedRow data under the "memberselect" action, multi-select,
        // with all details of the chosen members.
        NewF7Utils.openF8Float(this.getView(), f7Param, new CloseCallBack(this, "memberselect"));
    }

    /**
     * 显示层浮动数据与数据层同步
     */
    protected BatchMembEntity sync(IDataAreaSetting areaSetting, BatchMembEntity batchMembEntity) {
        // Returns null when the setting or the model is missing or the model has no dimensions.
        // Otherwise it appends one member row and one sort slot per float info on this axis to the
        // given model.
        if (areaSetting == null || batchMembEntity == null || batchMembEntity.getDimensions().isEmpty()) {
            return null;
        }
        Map<String,Integer> dimIndex = new HashMap<>(16);
        // Maps each dimension number to its slot in the model, so partition entries can be placed
        // in the right slot whatever order they come in.
        for (int i = 0; i < batchMembEntity.getDimensions().size(); i++) {
           dimIndex.put(batchMembEntity.getDimensions().get(i).getNumber(), i);
        }
        List<IFloatInfo> floatInfos = getFloatInfos(areaSetting,isRow());
        for (int i = 0; i < floatInfos.size(); i++) {
            IFloatInfo floatInfo = floatInfos.get(i);
            // 维度显示信息
            List<IRowColDimensionEntry> rowColDimensionEntries = floatInfo.getPartition().getRowColDimensionEntries();
            RowColDimMember[] rowColDimMemberRow = new RowColDimMember[batchMembEntity.getDimensions().size()];
            for (int j = 0; j < rowColDimensionEntries.size(); j++) {
                IRowColDimensionEntry rowColDimensionEntry = rowColDimensionEntries.get(j);
                IDimension dimension = rowColDimensionEntry.getDimension();

                // Partition entries for dimensions not in this model are skipped, and their slots
                // stay null.
                if(!dimIndex.containsKey(dimension.getNumber())){
                    continue;
                }

                Long viewId = rowColDimensionEntry.getViewId();
                String viewNumber = rowColDimensionEntry.getViewNumber();
                // When only the view number is stored, the view id is looked up in the model cache
                // by dimension and view number.
                if(IDUtils.isNull(viewId) && StringUtils.isNotEmpty(rowColDimensionEntry.getViewNumber())){
                    viewId = EpbsModelCacheHelper.get(getModelId()).getView(dimension.getNumber(), rowColDimensionEntry.getViewNumber()).getId();
                }
                RowColDimMember member = new RowColDimMember();
                member.setFloat(rowColDimensionEntry.isFloat());
                member.setQuickAddNew(rowColDimensionEntry.isQuickAddNew());
                member.setMembers(accomplishMemberInfo(dimension.getNumber(), rowColDimensionEntry.getMembers()));

                //处理默认父成员
                if(member.isQuickAddNew() && rowColDimensionEntry.getDefaultParentNum()!=null){
                    EpbsMemberCache memberCache = EpbsMemberCacheHelper.get(getModelId(), dimension.getNumber());
                    MemberBean parentMem = memberCache.getMember(viewId.longValue(),rowColDimensionEntry.getDefaultParentNum());
                    MemberBean ppm = memberCache.getMember(parentMem.getParentId());
                    String parentNum = ppm == null ? parentMem.getNumber() : ppm.getNumber();
                    EmrDefaultDimMember emrDefaultDimMember = new EmrDefaultDimMember(Long.valueOf(parentMem.getId()),parentMem.getNameString(),parentMem.getNumber(),10,viewId,rowColDimensionEntry.getViewNumber(),parentNum);

                    member.setDefaultParent(emrDefaultDimMember);
                }

                member.setViewId(viewId);
                member.setViewNumber(viewNumber);

                rowColDimMemberRow[dimIndex.get(dimension.getNumber())] = member;
            }
            batchMembEntity.getMemberRows().add(rowColDimMemberRow);
            //排序信息
            List<SortDiminfo> sortDimInfos = floatInfo.getSortDimInfos();
            if(CollectionUtils.isEmpty(sortDimInfos)){
                // A row without rules gets an empty list, so sort slots stay index-aligned with
                // the member rows.
                batchMembEntity.getSortInfoList().add(Collections.emptyList());
            }else{
                batchMembEntity.getSortInfoList().add(floatInfo.getSortDimInfos());
            }
        }
        // The filled model is cached right away, so getBatMembEntityModel in later requests reads
        // these rows.
        this.cacheBatMembEntityModel(batchMembEntity);
        return batchMembEntity;
    }

    /**
     * 成员选择框获取到的某些数据不全需要补全 id/name 等信息
     */
    protected List<IDimensionMember> accomplishMemberInfo(String dimension,List<IDimensionMember> dimensionMembers){
        // Fills in a missing id or name on members in place and returns the same list. Null, empty
        // or already complete lists are returned untouched, and no cache is loaded for them.
        if (dimensionMembers==null || dimensionMembers.isEmpty()){
            return dimensionMembers;
        }
        boolean needAccomplish = dimensionMembers.stream().filter(e->e.getId()==null || e.getName()==null).findAny().isPresent();
        if(!needAccomplish){
            return dimensionMembers;
        }
        EpbsMemberCache memberCache = EpbsMemberCacheHelper.get(getModelId(), dimension);
        EpbsPropCache propCache = EpbsPropCacheHelper.get(getModelId(), dimension);
        dimensionMembers.forEach(e->{
            if(e.getId()==null || e.getName()==null){
                // A member with no type, or a member type, is looked up by view number and number.
                // A property is looked up by long number. Members not found keep their missing id
                // or name.
                if(e.getType()==null || RangeF7PropertyCataEnum.Member.getIndex().equals(e.getType())){
                    MemberBean mb = memberCache.getMember(e.getViewNumber(),e.getNumber());
                    if(mb!=null){
                        e.setId(mb.getId());
                        e.setName(mb.getNameString());
                    }
                }else if(RangeF7PropertyCataEnum.Property.getIndex().equals(e.getType())){
                    PropValueBean pb = DimPropertyHelper.getPropValueBean(propCache,e.getLongNumber());
                    if(pb!=null){
                        e.setId(pb.getId());
                        e.setName(pb.getNameString());
                    }
                }
            }

        });
        return dimensionMembers;
    }

    /**
     * 同步区域数据
     */
    protected IDataAreaSetting sync(BatchMembEntity batchMembEntity, IDataAreaSetting areaSetting) {
        // Rebuilds the area's float infos for this axis from the grid and the cached members. The
        // setting is returned unchanged when the model is missing or has no dimensions.
        if (areaSetting == null || batchMembEntity == null || batchMembEntity.getDimensions().isEmpty()) {
            return areaSetting;
        }
        List<IHeaderInfo> rowHeaders = areaSetting.getRowHeaders();
        List<IHeaderInfo> colHeaders = areaSetting.getColHeaders();
        boolean isRow = isRow();

        //浮动偏移
        int floatOffset = (int)getModel().getValue(FLOATOFFSET);
        DynamicObjectCollection dynamicObjects = getModel().getEntryEntity(ENTRYENTITY);
        List<RowColDimMember[]> memberRows = batchMembEntity.getMemberRows();
        List<IFloatInfo> floatInfos = new ArrayList<>(16);
        List<IDimension> dimensions = batchMembEntity.getDimensions();

        //原有浮动区域配置处理
        //不完全覆盖，需要先清空对应样式
        List<IFloatInfo> oldInfos = new ArrayList<>();
        // Float infos of this axis are removed, and their header cells are reset to new
        // HeaderObjects over each old span, so blocks that shrink or move leave no float marks
        // behind. Blocks of the other axis stay in place.
        if(isRow){
            for(IFloatInfo floatInfo : areaSetting.getFloatInfos()){
                if(floatInfo.getRow_offset() > -1){
                    oldInfos.add(floatInfo);
                    //清空
                    TemplateProcessHelper.setHeaderObjects(rowHeaders, ()->new HeaderObject(), floatInfo.getRow_offset(),floatInfo.getRowEnd_offset());
                }
            }
        }else{
            for(IFloatInfo floatInfo : areaSetting.getFloatInfos()){
                if(floatInfo.getCol_offset() > -1){
                    oldInfos.add(floatInfo);
                    //清空
                    TemplateProcessHelper.setHeaderObjects(colHeaders, ()->new HeaderObject(), floatInfo.getCol_offset(),floatInfo.getColEnd_offset());
                }
            }
        }
        areaSetting.getFloatInfos().removeAll(oldInfos);

        // Member row i is paired with entry row i. This holds because afterAddRow, afterDeleteRow
        // and the move handlers change the model in step with the grid.
        for (int i = 0; i < memberRows.size(); i++) {
            DynamicObject dynamicObject = dynamicObjects.get(i);
            List<SortDiminfo> sortInfos = batchMembEntity.getSortInfoList().get(i);
            String[] floatRangeSplit = dynamicObject.getString(FLOATRANGE).split(":");
            if(floatRangeSplit.length != 2){
                continue;
            }
            IFloatInfo floatInfo = new DataAreaSetting.FloatInfo();
            // The helper returns each cell as "x:y" relative to the data area. If either end lies
            // outside the area, an empty float info is still added so the row is not lost.
            String floatPosStart = TemplateProcessHelper.getXYRelatedToAreaRange(areaSetting.getAreaRange(),floatRangeSplit[0]);
            String floatPosEnd = TemplateProcessHelper.getXYRelatedToAreaRange(areaSetting.getAreaRange(),floatRangeSplit[1]);
            if (floatPosStart == null || floatPosEnd == null) {
                floatInfos.add(floatInfo);
                continue;
            }
            int float_start_x = Integer.parseInt(floatPosStart.split(":")[0]);
            int float_end_x = Integer.parseInt(floatPosEnd.split(":")[0]);
            int float_start_y = Integer.parseInt(floatPosStart.split(":")[1]);
            int float_end_y = Integer.parseInt(floatPosEnd.split(":")[1]);
            // A row block is placed by the y coordinates and a column block by the x coordinates.
            // For example, relative "0:3" to "2:5" gives row offsets 3 to 5.
            if (isRow) {
                //行的偏移量为列
                floatInfo.setRow_offset(float_start_y);
                floatInfo.setRowEnd_offset(float_end_y);
            } else {
                //列的偏移量为行
                floatInfo.setCol_offset(float_start_x);
                floatInfo.setColEnd_offset(float_end_x);
            }
            floatInfo.setFloat_offset(floatOffset);
            RowColPartition partition = new RowColPartition();
            RowColDimMember[] rowMembs = memberRows.get(i);
            RowColDimMember memb = null;

            //排序
            floatInfo.setSortDimInfos(sortInfos);

            // Each dimension of the model becomes one partition entry, in model order.
            for (int j = 0; j < rowMembs.length; j++) {
                IDimension dimension = dimensions.get(j);

                //保存其他维度信息
                IRowColDimensionEntry dimensionEntry = new DefaultRowColDimensionEntry();
                dimensionEntry.setDimension(dimension);
                partition.addOneRowColDimensionEntry(dimensionEntry);
                //获取固定成员
                memb = rowMembs[j];
                // An empty slot aborts the whole rebuild with an error, although the old infos of
                // this axis have already been removed from the setting.
                if(memb ==null){
                    throw new KDBizException(ResManager.loadKDString("固定成员不能为空。",
                            "AbstractFloatSettingPlugin_7",
                            "epm-emr-formplugin", new Object[0]));
                }
                //复制浮动成员配置
                boolean isFloatMember = memb.isFloat();
                if(isFloatMember){
                    dimensionEntry.setFloat(true);
                    dimensionEntry.setQuickAddNew(memb.isQuickAddNew());
                }
                //更新浮动配置范围
                int startOffset = isRow?floatInfo.getRow_offset():floatInfo.getCol_offset();
                int endOffset = isRow?floatInfo.getRowEnd_offset():floatInfo.getColEnd_offset();
                // Every header on this axis is marked as float for each index in the block's span,
                // inclusive of both ends.
                for(int index = startOffset;index<=endOffset;index++){
                    for(IHeaderInfo headerInfo:isRow?rowHeaders:colHeaders){
                        List<IHeaderObject> headerObjects =  headerInfo.getHeaderObjects();
                        headerObjects.set(index,new HeaderObject(true,null,null));
                    }
                }
                // A default parent is kept only for quick-add float members.
                if(dimensionEntry.isQuickAddNew() && memb.getDefaultParent()!=null){
                    dimensionEntry.setDefaultParentNum(memb.getDefaultParent().getNumber());
                }
                dimensionEntry.setViewNumber(memb.getViewNumber());
                dimensionEntry.setMembers(memb.getMembers());
                // All members of the entry are given the entry's view number.
                dimensionEntry.getMembers().forEach(e->e.setViewNumber(dimensionEntry.getViewNumber()));

            }
            floatInfo.setPartition(partition);
            // 成员显示来源
            floatInfo.setMemberDisplay(dynamicObject.getString(MEMBERDISPLAY));
            floatInfo.setExpandType(dynamicObject.getString(EXPANDTYPE));

            floatInfos.add(floatInfo);
        }

        if(!floatInfos.isEmpty()){
            areaSetting.getFloatInfos().addAll(floatInfos);
        }
        // The new infos are appended after the other axis's blocks, and the setting is refreshed
        // before it is returned.
        areaSetting.refresh();

        return areaSetting;
    }

    @Override
    public void cellDoubleClick(CellClickEvent cellClickEvent) {
    }

    public void entryRowClick(RowClickEvent evt) {
        int row = evt.getRow();
        // A row click records the current row, the same way cellClick does, for the dim and sort
        // actions.
        this.getPageCache().put(CURRENT_INDEX_ROW,String.valueOf(row));
    }
    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        BatchMembEntity membsModel = getBatMembEntityModel();
        // Deleted grid rows are removed from the member model too, keeping row i aligned. The
        // parent is then told that no range row is selected.
        membsModel.delRows(e.getRowIndexs());
        cacheBatMembEntityModel(membsModel);
        putParentViewCache("pageId",this.getView().getPageId());
        putParentViewCache("floatRangeIndex",null);
    }

    @Override
    public void afterMoveEntryUp(AfterMoveEntryEventArgs e) {
        BatchMembEntity membsModel = getBatMembEntityModel();
        // Moving rows in the model mirrors the grid's move, so members and sort rules travel with
        // their range.
        membsModel.moveRow(e.getRowIndexs(),true);
        cacheBatMembEntityModel(membsModel);
    }

    @Override
    public void afterMoveEntryDown(AfterMoveEntryEventArgs e) {
        BatchMembEntity membsModel = getBatMembEntityModel();
        membsModel.moveRow(e.getRowIndexs(),false);
        cacheBatMembEntityModel(membsModel);
    }

    /**
     * 浮动选择校验
     */
    protected boolean validate() {
        // Checks run in order, and the first failure shows a tip and returns false. Each range
        // must be valid and inside the range allowed for the current offset, an auto-expand row
        // must have size 1, and no two ranges may overlap.
        DynamicObjectCollection dynamicObjects = getModel().getEntryEntity(ENTRYENTITY);
        List<String> floatRanges = new ArrayList<>(16);
        IDataAreaSetting areaRange = getMultiAreaSetting();
        int floatOffset = (int)getModel().getValue(FLOATOFFSET);
        String validFloatRange = TemplateProcessHelper.getValidFloatRange(areaRange,floatOffset,isRow());
        if (dynamicObjects != null && dynamicObjects.size() > 0) {
            // 行数校验
            for (int i = 0; i < dynamicObjects.size(); i++) {
                DynamicObject dynamicObject = dynamicObjects.get(i);
                String floatRange = dynamicObject.getString(FLOATRANGE);
                String expandType = dynamicObject.getString(EXPANDTYPE);
                Integer floatSize = dynamicObject.getInt(FLOATSIZE);
                //浮动范围必须在单元格范围内
                if (!TemplateProcessHelper.validateArea(floatRange) || !SpreadAreaUtil.isInArea(floatRange,validFloatRange)) {
                    this.getView().showTipNotification(
                            ResManager.loadKDString("请输入%s内的有效区域","AbstractFloatSettingPlugin_8",
                                    "epm-emr-formplugin", new Object[]{validFloatRange}));
                    return false;
                }
                if("1".equals(expandType) && floatSize != 1){
                    this.getView().showTipNotification(
                            ResManager.loadKDString("浮动展开方式为自动展开所有组合时浮动行或列数只能为1，请修改第%s行浮动展开方式或浮动区域。","AbstractFloatSettingPlugin_9",
                                    "epm-emr-formplugin", new Object[]{i+1}));
                    return false;
                }
                floatRanges.add(floatRange);
            }
            if(floatRanges.size() > 1){
                // Every pair of ranges is compared once, so n rows cost n(n-1)/2 overlap checks.
                for(int i =0;i<floatRanges.size();i++){
                    for(int j=i+1;j<floatRanges.size();j++){
                        if(ExcelUtils.isOverlap(floatRanges.get(i), floatRanges.get(j))){
                            this.getView().showTipNotification(
                                    ResManager.loadKDString("浮动区域%1$s与%2$s存在重叠的区域。",
                                            "AbstractFloatSettingPlugin_10",
                                            "epm-emr-formplugin", new Object[]{floatRanges.get(i), floatRanges.get(j)}));
                            return false;
                        }
                    }
                }
            }
        }

        // Then, for each member row, every slot must hold at least one member, a fixed (non-float)
        // slot must not hold a property member, and at least one slot must be float. Messages
        // report 1-based row numbers.
        BatchMembEntity batchMembEntity = getBatMembEntityModel();
        if (batchMembEntity != null) {
            List<RowColDimMember[]> rowColDimMembers = batchMembEntity.getMemberRows();
            if (rowColDimMembers != null && rowColDimMembers.size() > 0) {
                // 无论行列都行校验
                getModel().getEntryEntity(ENTRYENTITY);
                for (int i = 0; i < rowColDimMembers.size(); i++) {
                    RowColDimMember[] emrRowColDimMember = rowColDimMembers.get(i);
                    boolean hasFloat = false;
                    boolean fixMemberIsProperty = false;
                    for (RowColDimMember m : emrRowColDimMember) {

                        if (m != null && (m.getMembers() == null || m.getMembers().size() == 0)) {
                            this.getView().showTipNotification(
                                    ResManager.loadKDString("第%s行维度成员设置不完整。","AbstractFloatSettingPlugin_11",
                                            "epm-emr-formplugin", new Object[]{i + 1}));
                            return false;
                        }

                        if(m != null && !m.isFloat()){
                            List<IDimensionMember> members = m.getMembers();
                            //非浮动成员不能选择属性成员
                            if(fixMemberIsProperty = hasPropertyMember(members)){
                                break;
                            }
                        }
                        if (m != null && m.isFloat()) {
                            hasFloat = true;
                        } else if (m == null) {
                            this.getView().showTipNotification(
                                    ResManager.loadKDString("第%s行维度成员设置不完整。","AbstractFloatSettingPlugin_11",
                                            "epm-emr-formplugin", new Object[]{i + 1}));
                            return false;
                        }
                    }
                    if(fixMemberIsProperty){
                        this.getView().showTipNotification(
                                ResManager.loadKDString("第%s行非浮动成员不允许选择自定义属性，请重新选择。","AbstractFloatSettingPlugin_12",
                                        "epm-emr-formplugin", new Object[]{i + 1}));
                        return false;
                    }
                    if (!hasFloat) {
                        this.getView().showTipNotification(
                                ResManager.loadKDString("第%s行:请至少设置一个浮动成员。","AbstractFloatSettingPlugin_13",
                                        "epm-emr-formplugin", new Object[]{i + 1}));
                        return false;
                    }
                }
            }
        }
        return true;
    }

    protected boolean hasPropertyMember(List<IDimensionMember> members) {
        // Returns true when any member's type equals the property index. A null list counts as
        // none.
        if(members!=null){
            IDimensionMember iDimensionMember = members.stream().filter(x -> RangeF7PropertyCataEnum.Property.getIndex().equals(x.getType()))
                    .findAny().orElse(null);
            return iDimensionMember != null ;
        }
        return false;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        String operateKey = evt.getOperateKey();
        // After a new entry row is added, the parent is told this page id and the index of the
        // last row as the range row.
        if(NEWENTRY.equals(operateKey)){
            int cnt = getModel().getEntryRowCount(ENTRYENTITY);
            putParentViewCache("pageId",this.getView().getPageId());
            putParentViewCache("floatRangeIndex",String.valueOf(cnt-1));
        }
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        // Every added grid row gets an empty member row and sort slot, keeping the model aligned
        // with the grid.
        BatchMembEntity membsModel = getBatMembEntityModel();
        membsModel.addRow();
        cacheBatMembEntityModel(membsModel);

        String itemKey = this.getPageCache().get(ITEM_KEY);

        RowDataEntity[] rowDataEntities = e.getRowDataEntities();
        // A range is proposed only for rows added from a toolbar item and only when a previous row
        // exists.
        if(rowDataEntities.length > 0 && StringUtils.isNotEmpty(itemKey)) {
            RowDataEntity rowDataEntity = rowDataEntities[0];
            if(rowDataEntity.getRowIndex()>0) {
                //YE10:YE10
                Object value = getModel().getValue(FLOATRANGE, rowDataEntity.getRowIndex() - 1);
                if (value != null) {
                    String rangeStr = (String) value;
                    String[] split = rangeStr.split(":");
                    if (split.length > 1) {
                        // The new row takes the previous range's start and end letters, with both
                        // row numbers set to the previous end row plus 1. For example, "B3:D6"
                        // gives "B7:D7".
                        String startChar = split[0].replaceAll("[^a-zA-Z]", "");
                        String endChar = split[1].replaceAll("[^a-zA-Z]", "");
                        String endNumber = split[1].replaceAll("[^0-9]", "");
                        if (StringUtils.isNotEmpty(startChar) && StringUtils.isNotEmpty(endChar) && StringUtils.isNotEmpty(endNumber)) {
                            int endIndex = Integer.parseInt(endNumber);
                            StringBuilder sb = new StringBuilder(startChar);
                            sb.append(endIndex + 1).append(":").append(endChar).append(endIndex + 1);
                            getModel().setValue(FLOATRANGE, sb.toString(), rowDataEntity.getRowIndex());
                        }
                    }
                }
            }
        }

        // Clearing the item key keeps rows added later, for example by loadEntry, from being given
        // a range.
        this.getPageCache().remove(ITEM_KEY);
    }

    protected boolean isRow() {
        // Only the exact string "true" means row mode. A missing parameter means column mode.
        return "true".equals(this.getFormCustomParam("isRow"));
    }

    /**
     * 父界面插件增加pagecache
     */
    protected void putParentViewCache(String key,String value){
        // Puts the value into the page cache of the first parent plugin that is an
        // AbstractTemplateBasePlugin, pushes that cache, and then sends the queued actions to the
        // parent. Without a parent view nothing happens.
        IFormView parentView = this.getView().getParentView();
        if (parentView != null){
            FormViewPluginProxy pluginProxy = (FormViewPluginProxy)parentView.getService(FormViewPluginProxy.class);
            pluginProxy.getPlugIns().stream().anyMatch((f) -> {
                if (AbstractTemplateBasePlugin.class.isAssignableFrom(f.getClass())) {
                    ((AbstractTemplateBasePlugin)f).getPageCache().put(key,value);
                    ((AbstractTemplateBasePlugin)f).pushCache();
                    return true;
                } else {
                    return false;
                }
            });
            this.getView().sendFormAction(parentView);
        }
    }
    // ----------------------------------缓存相关---------------------------------------------
    private IDataAreaSetting multiAreaSetting = null;
    /**
     * Deserialized once per plugin instance. Later edits, such as the offsets written by
     * FLOATSTARTPOS and the rebuild on confirm, change this same object. It throws when the parent
     * passed no area setting.
     */
    public IDataAreaSetting getMultiAreaSetting(){
        if(multiAreaSetting == null){
            String areaSettingStr = (String) this.getFormCustomParam(AREASETTING);
            if(StringUtils.isNotEmpty(areaSettingStr)){
                multiAreaSetting = (IDataAreaSetting)deSerializedBytes(areaSettingStr);
            }else{
                throw new KDBizException(ResManager.loadKDString("未传入数据区域设置。",
                        "AbstractFloatSettingPlugin_14", "epm-emr-formplugin", new Object[0]));
            }
        }
        return multiAreaSetting;
    }

    private BatchMembEntity entityModel = null;
    /**
     * Deserialized from the page cache once per plugin instance. The method throws when no model
     * has been cached yet, so initRCMembEntry must have run in an earlier step.
     */
    protected BatchMembEntity getBatMembEntityModel() {
        if(entityModel == null){
            String cacheStr = this.getPageCache().get("entitymodel");
            if (cacheStr == null)
                throw new KDBizException("get batch members entity model failed");
            entityModel = (BatchMembEntity) deSerializedBytes(cacheStr);
        }
        return entityModel;
    }

    protected void cacheBatMembEntityModel(BatchMembEntity entityModel){
        // Stores the model serialized, so each later request rebuilds it from this copy. Every
        // mutation must therefore be followed by a call here.
        this.getPageCache().put("entitymodel", toByteSerialized(entityModel));
    }

    protected void cacheFieldKeys(Map<String,String> fieldKeys){
        this.getPageCache().put("fieldKeys",SerializationUtils.toJsonString(fieldKeys));
    }

    private  Map<String,String> fieldKeys = null;
    /**
     * Returns the map loaded by loadEntry when it is set. Otherwise it parses the cached JSON
     * again on every call, and it returns null when nothing is cached.
     */
    protected Map<String, String> getFieldKeys() {
        if(fieldKeys != null){
            return fieldKeys;
        }
        String str_fieldKeys = this.getPageCache().get("fieldKeys");
        if(StringUtils.isNotEmpty(str_fieldKeys)){
            return SerializationUtils.fromJsonString(str_fieldKeys, Map.class);
        }

        return null;
    }


    public long getModelId() {
        // The model id and the business model id come from the form parameters KEY_MODEL_ID and
        // bizModelId.
        return IDUtils.toLong(this.getFormCustomParam("KEY_MODEL_ID"));
    }



    public long getBizModelId() {
        return IDUtils.toLong(this.getFormCustomParam("bizModelId"));
    }

    @Override
    public AbstractFormPlugin getPlugin() {
        return this;
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String itemKey = evt.getItemKey();
        // Records the toolbar item that was clicked, so afterAddRow can tell that a row came from
        // the toolbar.
        this.getPageCache().put(ITEM_KEY,itemKey);
    }

    /**
     * Subclasses build the member selector parameter for a dimension and provide the service used
     * to list the business model's dimensions.
     */
    public abstract MemberF7Parameter getMemberF7Parameter(long modelId, Long dimId) ;
    public abstract TemplateMemberServiceImpl getTemplateMemberService();
}
