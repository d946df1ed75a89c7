package kd.epm.emr.formplugin.template;
import com.google.common.collect.Lists;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.emr.business.template.CellInfo;
import kd.epm.emr.business.template.ObjectConvertUtils;
import kd.epm.emr.business.template.ReportContext;
import kd.epm.emr.business.template.TemplateInfo;
import kd.epm.emr.business.template.TemplateModelJSONUtil;
import kd.epm.emr.business.template.areasetting.IDataAreaSetting;
import kd.epm.emr.business.template.dimension.IDimension;
import kd.epm.emr.business.template.headerarea.IHeaderInfo;
import kd.epm.emr.business.template.quote.QuoteTypeEnum;
import kd.epm.emr.business.template.relation.RelationAreaInfo;
import kd.epm.emr.common.spread.command.event.CellValueEvent;
import kd.epm.emr.common.spread.command.rangedefined.CellArea;
import kd.epm.emr.common.spread.command.rangedefined.OneCell;
import kd.epm.emr.common.spread.control.ISpreadContainer;
import kd.epm.emr.common.spread.control.SpreadContainer;
import kd.epm.emr.common.spread.domain.view.SpreadSelector;
import kd.epm.emr.common.spread.model.StatusBarModel;
import kd.epm.emr.common.spread.sheet.Cell;
import kd.epm.emr.common.template.EmrDefaultDimMember;
import kd.epm.emr.common.template.enums.FloatTypeEnum;
import kd.epm.emr.formplugin.spread.SpreadClientInvoker;
import kd.epm.emr.formplugin.template.helper.TemplateProcessHelper;
import kd.epm.epbs.business.model.f7.MemberF7Parameter;
import kd.epm.epbs.common.enums.RangeEnum;
import kd.epm.epbs.common.model.IDimensionMember;
import kd.epm.epbs.common.util.ExcelUtils;
import kd.epm.epbs.common.util.RangeModel;
import kd.epm.epbs.formplugin.ICommunicateBtwForm;
import kd.epm.epbs.formplugin.pageinteraction.MainPage;

import org.apache.commons.collections4.CollectionUtils;

public abstract class AbstractTemplateProcessPlugin<T extends TemplateInfo> extends AbstractTemplateBasePlugin<T> implements BeforeF7SelectListener, AfterF7SelectListener,
        ITemplateOpenPage, ITemplateDynamicPage, ICommunicateBtwForm, MainPage {


    /**
     * 控制状态栏取值
     */
    protected void setReportStatusBar() {
        StatusBarModel statusBarModel = new StatusBarModel();
        CellInfo cellInfo = new CellInfo(getSelectorStartRow(), getSelectorStartCol(), getSheetManager(), new ReportContext(getModelId(), getBizModelId()));
        if (cellInfo.getAreaSetting() != null) {
            //组装cellname
            statusBarModel.setCellNameStr(cellInfo.getRCDimMemberMessage(true));
        } else {
            statusBarModel.setCellNameStr("");
        }
        SpreadClientInvoker.invokeSetDisplayContent(getClientViewProxy(), getSpreadKey(), statusBarModel);
    }

    @Override
    public void cellValueUpdate(CellValueEvent cellValueEvent) {
        super.cellValueUpdate(cellValueEvent);
        // 是否行 标题
        boolean isRow = getRowSpreadKey().equals(cellValueEvent.getSource());
        boolean isCol = getColSpreadKey().equals(cellValueEvent.getSource());
        if (!isRow && !isCol) {
            return;
        }
        // 获取区域设置
        IDataAreaSetting areaSetting = getMultiAreaSetting();
        if (areaSetting == null) {
            return;
        }
        ISpreadContainer spreadContainer = isRow ? getRowSpreadContainer() : getColSpreadContainer();
        Cell cell = cellValueEvent.getCell();
        int r = cell.getRow();
        int c = cell.getCol();
        if (isCol && isRelation()) {
            // On the column header of a relation area, only clearing row 1 is accepted; it drops
            // that column's member scope. Any other edit is rejected and the cell is blanked, so
            // relation headers cannot be typed into directly.
            if (r == 1 && (cellValueEvent.getNewValue() == null || StringUtils.isEmpty(cellValueEvent.getNewValue() + ""))) {
                clearScopeSetting(areaSetting, c);
            } else {
                cellValueEvent.setCancel(true);
                getColSpreadContainer().updateCellValue2(Lists.newArrayList(new Cell(r, c, null)));
            }
            TemplateProcessHelper.resetCellStyle(getColSpreadContainer(), r, c, isRelation(), true);
        } else {
            OneCell oneCell = new OneCell(r, c, cellValueEvent.getNewValue());
            CellArea cellArea = new CellArea(areaSetting.getAreaRange());
            // 更新的是文本，而活动单元格是维度 且为维度的
            // 首先判断编辑的维度表头，是否 真正在设置的 表头范围中。
            int areaRowColIndex = isRow ? r - cellArea.getR() : c - cellArea.getC();
            int maxAreaRowColIndex = isRow ? cellArea.getRc() - 1 : cellArea.getCc() - 1;
            // 更新的范围 不在 数据范围 and 表头范围 则跳过
            if (areaRowColIndex < 0 || areaRowColIndex > maxAreaRowColIndex) {
                return;
            }
            List<IHeaderInfo> headerInfos = isRow ? areaSetting.getRowHeaders() : areaSetting.getColHeaders();

            // Headers are looked up by the opposite axis: a row-header sheet is indexed by column,
            // a column-header sheet by row.
            IHeaderInfo headerInfo = isRow ? headerInfos.get(c) : headerInfos.get(r);
            if (headerInfo != null) {
                // Only headers of type "Dimension" resolve to a member lookup; any other type
                // leaves dimNumber null, so the cell is cleared below.
                String dimNumber = "Dimension".equals(headerInfo.getType()) ? headerInfo.getNumber() : null;
                // 如果是浮动标记的偏移单元格，修改value时候，先判断当前区域是否浮动，然后判断当前单元格是否是
                // 浮动组合的第一个单元格
                IDimension dimension = getDimByNumber(dimNumber);
                boolean isFloatCell = TemplateProcessHelper.isFloatOnRowCol(areaSetting, r, c, isRow);
                TemplateProcessHelper.resetCellStyle(spreadContainer, r, c, isRelation(), isFloatCell);
                // Cells inside a float combination are not editable as text; the edit is cancelled
                // after the style reset so the styling still applies.
                if (isFloatCell) {
                    cellValueEvent.setCancel(true);
                    return;
                }
                if (dimension != null && !isFloatCell) {
                    // The dimension number is cached before the lookup so later F7 handling knows
                    // which dimension this cell belongs to.
                    cacheSpreadF7SelectDimNumber(dimNumber);
                    MemberF7Parameter f7Parameter = getTemplateMemberService()
                            .getMemberF7Parameter(dimNumber, getBizModelId());
                    DynamicObject memObj = null;
                    String entity = dimension.getMemberModel();
                    // The typed text is matched against either number or name, restricted by the
                    // same filter the member F7 would use, so only selectable members are found.
                    QFilter qfNumberName = new QFilter("number", "=", cellValueEvent.getNewValue() + "")
                            .or(new QFilter("name", "=", cellValueEvent.getNewValue() + ""));
                    String selectField = "id,number,name,view.id,view.number,parent.number";
                    boolean multiMatch = false;
                    DynamicObject[] mems = BusinessDataServiceHelper.load(entity, selectField,
                            new QFilter[]{f7Parameter.listFilter().toFilter(), qfNumberName});
                    // Exactly one hit binds the member; several hits are treated as ambiguous and
                    // nothing is bound, since names need not be unique while numbers are.
                    if (mems != null) {
                        if (mems.length == 1) {
                            memObj = mems[0];
                        } else if (mems.length > 1) {
                            // 多个相同的
                            multiMatch = true;
                        }
                    }
                    if (memObj != null) {
                        // A typed member is always bound with the ONLY range, not with descendants
                        // or children.
                        IDimensionMember dimMem = new EmrDefaultDimMember(memObj.getLong("id"), memObj.getString("name"),
                                memObj.getString("number"),
                                RangeEnum.ONLY.getIndex(),
                                memObj.getLong("view.id"), memObj.getString("view.number"),
                                memObj.getString("parent.number"));
                        updateTemplateModel_fix(r, c, Lists.newArrayList(dimMem), isRow);
                    } else {
                        // On no match or an ambiguous match the header binding is cleared and the
                        // cell shows an error text with the typed value; clearing the cell (null
                        // value) just removes the binding.
                        updateTemplateModel_fix(r, c, null, isRow);
                        if (cellValueEvent.getNewValue() != null) {
                            if (multiMatch) {
                                oneCell.setValue(ResManager.loadKDString("存在多个相同维度成员名称，建议使用维度成员编码复制粘贴:%s",
                                        "AbstractTemplateProcessPlugin_32", "epm-emr-formplugin",
                                        cellValueEvent.getNewValue()));
                            } else {
                                oneCell.setValue(ResManager.loadKDString("维度成员不存在:%s",
                                        "AbstractTemplateProcessPlugin_33", "epm-emr-formplugin",
                                        cellValueEvent.getNewValue()));
                            }
                        }
                        spreadContainer.updateCellValue2(Lists.newArrayList(oneCell));
                    }
                } else {
                    oneCell.setValue(null);
                    spreadContainer.updateCellValue2(Lists.newArrayList(oneCell));
                }
            }
        }

    }

    private void clearScopeSetting(IDataAreaSetting areaSetting, int c) {
        CellArea cellArea = new CellArea(areaSetting.getAreaRange());
        // Column headers are indexed relative to the area's first column, unlike cellValueUpdate
        // which passes the raw row.
        IHeaderInfo hi = areaSetting.getColHeaders().get(c - cellArea.getC());
        RelationAreaInfo ri = areaSetting.getRelationAreaInfo();
        if (hi != null) {
            ri.getMemberScopes().remove(hi.getNumber());
            // The sheet manager is re-cached and the page marked dirty so the removed scope
            // survives the round trip and triggers the unsaved-change prompt.
            cacheSheetManager();
            setDataChanged(true);
        }
    }

    public String getActiveDataArea() {
        return getPageCache().get("activeDataArea");
    }

    public void setActiveDataArea(String area) {
        getPageCache().put("activeDataArea", area);
    }

    public IDataAreaSetting getMultiAreaSetting() {
        IDataAreaSetting multiAreaSetting = null;
        String dataArea = getActiveDataArea();
        // With no area chosen yet while editing, the current spread selection stands in as the
        // area; only the first overlapping area setting is returned, so overlaps with several
        // areas pick the first one.
        if (StringUtils.isEmpty(dataArea) && isEditDataArea()) {
            dataArea = getSpreadSelector(getSpreadKey()).getRect();
        }
        List<IDataAreaSetting> iDataAreaSettings = TemplateProcessHelper.getListOverlapAreaRange(dataArea, getSheetManager().getAreaRanges());
        if (CollectionUtils.isNotEmpty(iDataAreaSettings)) {
            multiAreaSetting = iDataAreaSettings.get(0);
        }
        return multiAreaSetting;
    }

    public List<IDataAreaSetting> getMultiAreaSettingsBySelect() {
        return TemplateProcessHelper.getListOverlapAreaRange(getSpreadSelector(getSpreadKey()).getRect(), getSheetManager().getAreaRanges());
    }

    @Override
    public String getSpreadKey() {
        return "spreadap";
    }

    /*
     * 之定义行列spreadkey
     */
    public String getColSpreadKey() {
        return "colspreadap";
    }

    public String getRowSpreadKey() {
        return "rowspreadap";
    }

    private ISpreadContainer colSpreadContainer = null;

    public ISpreadContainer getColSpreadContainer() {
        // Containers are created lazily and kept per plugin instance for the row and column header
        // spreads.
        if (colSpreadContainer == null) {
            colSpreadContainer = new SpreadContainer(getView(), this.getColSpreadKey());
        }
        return colSpreadContainer;
    }

    private ISpreadContainer rowSpreadContainer = null;

    public ISpreadContainer getRowSpreadContainer() {
        if (rowSpreadContainer == null) {
            rowSpreadContainer = new SpreadContainer(getView(), this.getRowSpreadKey());
        }
        return rowSpreadContainer;
    }

    /**
     * 获取维度列表
     */
    protected List<IDimension> getDimensionList() {
        // Default is an immutable empty list; subclasses that have dimensions override this.
        return Collections.EMPTY_LIST;
    }

    /**
     * 更新模板基础信息
     **/
    protected void updateTemplateBaseInfo(Object returndata) {
        // Only a serialized string payload is merged; any other return value, including null, is
        // ignored. Returned fields overwrite existing ones via putAll.
        if (returndata instanceof String) {
            T returnTemplate = (T) deSerializedBytes((String) returndata);
            T templateBaseInfo = getTemplateBaseInfo();
            templateBaseInfo.putAll(returnTemplate);
            cacheTemplateBaseInfo(templateBaseInfo);
            setDataChanged(true);
        }

    }

    private void selectArea() {
        selectArea(false);
    }

    private void selectArea(boolean withBizModel) {
        FormShowParameter formShowParameter = new FormShowParameter();
        if (withBizModel) {
            formShowParameter.setFormId(getSelectAreaModelForm());
        } else {
            formShowParameter.setFormId("epbs_selectarea");
        }
        // The child form is seeded with the current selection and the model and domain ids.
        formShowParameter.setCustomParam("area", getSpreadSelector(getSpreadKey()).getRect());
        formShowParameter.setCustomParam("KEY_MODEL_ID", getModelId());
        formShowParameter.setCustomParam("KEY_BIZDOMAIN_ID", getBizDomainId());
        formShowParameter.getOpenStyle().setShowType(ShowType.Floating);
        CloseCallBack
                closeCallBack =
                new CloseCallBack(this, withBizModel ? "CALLBACK_SELECTAREA_WITHBIZMODEL" : "CALLBACK_SELECTAREA");
        formShowParameter.setCloseCallBack(closeCallBack);
        // The child page id is kept so later selections on the spread can be pushed back into this
        // floating form.
        getPageCache().put("pageId", formShowParameter.getPageId());
        getView().showForm(formShowParameter);
        // Toolbar and spread are switched to area-selection mode while the chooser is open, and
        // the flag records that mode for later events.
        controlSpreadAndBtn("selectArea", true);
        getPageCache().put("selectArea", "true");
    }

    protected String getSelectAreaModelForm() {
        return null;
    }


    protected static String[] ITEMS_SELECT_AREA =
            {"btn_save", "btn_importstyle", "btn_baseinfo", "btn_dimsetting", "btn_areasetting", "btn_ident_area",
                    "btn_syncspreads", "btn_back", "btn_close", "btn_seqsetting", "btn_del_areasetting", "btn_floatsetting"};

    protected static String[] ITEMS_VIEW_DEFAULT =
            {"btn_save", "btn_areasetting", "btn_dimsetting", "btn_seqsetting", "btn_del_areasetting", "btn_close"};

    protected static String[] ITEMS_VIEW_EDITAREA = {"btn_areasetting", "btn_syncspreads", "areainfopanel", "btn_back",
            "btn_floatsetting", "btn_del_areasetting", "addrowproplab", "addcolproplab"};

    protected static String[] ITEMS_VIEW_EDITAREA_REL = {"btn_areasetting", "btn_syncspreads", "areainfopanel",
            "btn_back", "btn_del_areasetting", "addcolfieldlab", "currentbizmodel"};
    protected static String[] ITEMS_ON_FLOAT_SETTING =
            {"btn_baseinfo", "btn_areasetting", "btn_del_areasetting", "btn_syncspreads",
                    "areainfopanel", "btn_back", "btn_floatsetting", "btn_close", "addrowdimlab",
                    "addcoldimlab", "addrowproplab", "addcolproplab"};


    /**
     * 获取界面显示的item
     */
    protected String[] getToolBarItems(String type) {
        // Returns null for an unknown type; callers must handle that.
        String[] toolBarItems = null;
        switch (type) {
            case "selectArea":
                toolBarItems = ITEMS_SELECT_AREA;
                break;
            case "VIEW_DEFAULT":
                toolBarItems = ITEMS_VIEW_DEFAULT;
                break;
            case "VIEW_EDITAREA":
                toolBarItems = ITEMS_VIEW_EDITAREA;
                break;
            case "VIEW_EDITAREA_REL":
                toolBarItems = ITEMS_VIEW_EDITAREA_REL;
                break;
            case "onFloatSetting":
                toolBarItems = ITEMS_ON_FLOAT_SETTING;
                break;
            default:
                break;
        }
        return toolBarItems;

    }

    private void selectArea(SpreadSelector selector) {
        IFormView childFormView = getChildFormView(getPageCache().get("pageId"));
        if (selector != null && childFormView != null) {
            childFormView.getModel().setValue("area", selector.getRect());
            getView().sendFormAction(childFormView);
        }
    }

    private void selectFloatRange(SpreadSelector selector) {
        String onFloatSetting = getOnFloatSetting();
        IFormView childFormView = null;
        // Only acts while a float setting is in progress and the chooser page is still open.
        if (selector != null && StringUtils.isNotEmpty(onFloatSetting) && (childFormView = getChildFormView(getPageCache().get("pageId"))) != null) {
            // 当前选择的spread
            SpreadSelector spreadSelector = getSpreadSelector();
            // 判断，当前是否是spread的选择，以及是否又选择该行或列
            boolean isRow = String.valueOf(FloatTypeEnum.ROW.getVal()).equals(onFloatSetting) && getRowSpreadKey().equals(spreadSelector.getSource());
            boolean isCol = String.valueOf(FloatTypeEnum.COL.getVal()).equals(onFloatSetting) && getColSpreadKey().equals(spreadSelector.getSource());
            if ((isRow || isCol) && childFormView != null) {
                // 成员行列索引，也就是位于表单第几个浮动组合
                String index = getPageCache().get("floatRangeIndex");
                // 需要和左右标题的间隔
                String floatoffsetStr = getPageCache().get("floatOffset");
                if (index != null) {
                    try {
                        IDataAreaSetting multiAreaSetting = getMultiAreaSetting();
                        if (multiAreaSetting != null) {
                            CellArea cellArea = new CellArea(multiAreaSetting.getAreaRange());
                            // The selection is widened to cover the header cells: the picked rows
                            // or columns keep their count, and the other axis moves left or up by
                            // the header count plus the float offset. Example: data column 5, 2
                            // row headers, offset 1 gives start column 2 with 2 columns.
                            int floatOffset = floatoffsetStr == null ? 0 : Integer.parseInt(floatoffsetStr);
                            if (isRow) {
                                cellArea.setR(selector.getStartRow());
                                // 保持个数不变
                                cellArea.setRc(selector.getEndRow() - selector.getStartRow() + 1);
                                // 左侧行尾 =  数据左边 - 左侧行个数
                                cellArea.setC(cellArea.getC() - multiAreaSetting.getRowHeaders().size() - floatOffset);
                                cellArea.setCc(multiAreaSetting.getRowHeaders().size());
                            } else {
                                cellArea.setC(selector.getStartCol());
                                // 保持个数不变
                                cellArea.setCc(selector.getEndCol() - selector.getStartCol() + 1);
                                // 顶部 =  数据顶部 - 顶部行个数
                                cellArea.setR(cellArea.getR() - multiAreaSetting.getColHeaders().size() - floatOffset);
                                cellArea.setRc(multiAreaSetting.getColHeaders().size());
                            }
                            getSpreadContainer().setSelections(cellArea);
                            // The range is written into the row of the child's float entry given
                            // by floatRangeIndex; a non-numeric index or offset aborts silently
                            // through the catch.
                            childFormView.getModel().setValue("floatrange", cellArea.toString(), Integer.parseInt(index));
                            getView().sendFormAction(childFormView);
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }
    }


    private IFormView getChildFormView(String pageId) {
        IFormView childFormView = null;
        if (StringUtils.isNotEmpty(pageId)) {
            IFormView mainPageView = getView().getMainView();
            if (mainPageView != null) {
                childFormView = mainPageView.getView(pageId);
            }
        }
        return childFormView;
    }

    @Override
    public boolean communicateMsg() {
        // During float setting the message carries a float range to reflect on the spread;
        // otherwise it carries an area to validate.
        if (isOnFloatSetting()) {
            String floatRange = (String) getFormCustomParam("floatrange");
            if (StringUtils.isNotEmpty(floatRange)) {
                RangeModel range = new RangeModel(floatRange);
                selectFloatRange(new SpreadSelector(range.getY_start(),
                        range.getX_start(), range.getY_end(), range.getX_end()));
            }
        } else {
            String area = (String) getFormCustomParam("area");
            String msg = "";
            if (StringUtils.isEmpty(area)) {
                msg = ResManager.loadKDString("区域不能为空。", "AbstractTemplateProcessPlugin_34", "epm-emr-formplugin");
            } else if (area.indexOf(':') == -1) {
                msg = ResManager.loadKDString("请输入正确的单元格范围。", "AbstractTemplateProcessPlugin_35", "epm-emr-formplugin");
            } else {
                msg = ExcelUtils.validateRange(area);
            }
            if (StringUtils.isNotEmpty(msg)) {
                getView().showTipNotification(msg);
                // The verification result is cached for later steps; only a valid area becomes the
                // active data area.
                getPageCache().put("verifyArea", "false");
                return false;
            } else {
                getPageCache().put("verifyArea", "true");
                setActiveDataArea(area);
            }
        }
        return true;
    }


    /**
     * 值变更事件
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        // Only the first change set entry is read, so this assumes a single-row change.
        Object oldValue = e.getChangeSet()[0].getOldValue();
        Object newValue = e.getChangeSet()[0].getNewValue();
        if ("dataareas".equals(key)) {
            clearDimsPanelCache();
            // 数据区域发生变化，记录当前数据区域
            setActiveDataArea((String) newValue);
            if (oldValue != null) {
                //如果 原数据区域不为空，切换数据区域时，将旧的区域刷新出来
                getSpreadContainer().getSpreadJson("showAreaSetting");
            }
            getPageCache().put("switchArea", "true");
        } else if (checkControlKey(key)) {
            if (newValue instanceof DynamicObject) {
                DynamicObject value = (DynamicObject) newValue;
                // view_id is read only when the entity has that property; otherwise null is
                // passed.
                Long viewId = value.getDataEntityType().getProperties().containsKey("view_id") ? value.getLong("view_id") : null;
                Map<String, String> map = getDynamicPageHelper().getDimMemberMessageMap(value.getLong("id"), value.getString("number"), value.getString("name"), RangeEnum.ONLY.getIndex(), QuoteTypeEnum.MEMBER.getValue(), viewId,
                        ObjectConvertUtils.getParentNum(value.getString("longnumber")));
                getDynamicPageHelper().putDimMemberValue(key, map);
                syncSettingFromPanel();
            } else if (newValue == null) {
                // Clearing the field removes the cached member but does not sync settings from the
                // panel, unlike a selection.
                getDynamicPageHelper().putDimMemberValue(key, null);
            }
        }
    }


    public void templateDataSave() {
        // The cached multi-sheet model and the sheet manager JSON are concatenated and shown as
        // plain text in a modal form.
        StringBuilder data = new StringBuilder(getPageCache().get("MULTISHEET_TEMPLATE_MODEL"));
        data.append(TemplateModelJSONUtil.toJsonSheetManager(getSheetManager()));
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("epbs_textmsg");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParam("msg", data.toString());
        getView().showForm(formShowParameter);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Closing is cancelled and a confirm shown while there are unsaved changes; the "isClose"
        // cache entry lets a confirmed close skip this prompt.
        if (getPageCache().get("isClose") == null && isDataChanged()) {
            this.getView().showConfirm(ResManager.loadKDString("模板内容改变且未保存，是否退出？",
                    "AbstractTemplateProcessPlugin_36", "epm-emr-formplugin"), MessageBoxOptions.OKCancel,
                    new ConfirmCallBackListener("isClose"));
            e.setCancel(true);
        }
    }
}
