package kd.epm.emr.formplugin.template;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.util.StringUtils;
import kd.epm.emr.business.template.ITemplateModel;
import kd.epm.emr.business.template.TemplateInfo;
import kd.epm.emr.business.template.arearangedim.IRowColDimensionEntry;
import kd.epm.emr.business.template.areasetting.DataAreaSetting;
import kd.epm.emr.business.template.areasetting.IDataAreaSetting;
import kd.epm.emr.business.template.areasetting.IFloatInfo;
import kd.epm.emr.business.template.dimension.IDimension;
import kd.epm.emr.business.template.headerarea.HeaderInfo;
import kd.epm.emr.business.template.headerarea.IHeaderInfo;
import kd.epm.emr.business.template.headerarea.IHeaderObject;
import kd.epm.emr.business.template.partition.IRowColPartition;
import kd.epm.emr.business.template.quote.QuoteTypeEnum;
import kd.epm.emr.business.template.relation.RelationAreaInfo;
import kd.epm.emr.business.template.service.ITemplateMemberService;
import kd.epm.emr.business.template.viewpointdim.DefaultViewPointDimensionEntry;
import kd.epm.emr.business.template.viewpointdim.IViewPointDimensionEntry;
import kd.epm.emr.common.spread.command.rangedefined.CellArea;
import kd.epm.emr.common.spread.command.rangedefined.ContextMenuItemsEnum;
import kd.epm.emr.common.spread.command.rangedefined.WorkbookOptions;
import kd.epm.emr.common.spread.control.ISpreadContainer;
import kd.epm.emr.common.template.enums.FloatTypeEnum;
import kd.epm.emr.common.template.enums.TemplateTypeEnum;
import kd.epm.emr.formplugin.spread.SpreadEasyInvoker;
import kd.epm.emr.formplugin.template.helper.MarkSpecialCellHelper;
import kd.epm.epbs.common.model.IBaseEntry;
import kd.epm.epbs.common.model.IDimensionMember;
import kd.epm.epbs.common.model.PropertyEntry;
import kd.epm.epbs.common.model.bean.relation.FieldBean;
import kd.epm.epbs.common.model.bean.relation.RelationDimBean;
import kd.epm.epbs.common.util.IDUtils;
import kd.epm.epbs.common.util.ObjectSerialUtil;
import kd.epm.epbs.common.util.Pair;
import kd.epm.epbs.common.util.SPArrayList;
import kd.epm.epbs.formplugin.ICommunicateBtwForm;
import kd.epm.epbs.formplugin.pageinteraction.MainPage;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public abstract class AbstractTemplateProcessPlugin<T extends TemplateInfo> extends AbstractTemplateBasePlugin<T> implements BeforeF7SelectListener, AfterF7SelectListener, ITemplateOpenPage, ITemplateDynamicPage, ICommunicateBtwForm, MainPage {
    private List<IDimension> allDims;
    private List<PropertyEntry> allPropertys;

    /**
     * Rebuilds the active area's setting from the row, column and viewpoint panels, carries over
     * float settings and fixed header members from the previous setting, then swaps it into the
     * sheet manager and caches it.
     */
    protected IDataAreaSetting buildFromRowColDimsPanel() {
        IDataAreaSetting old = getMultiAreaSetting();
        IDataAreaSetting areaSetting = new DataAreaSetting();
        areaSetting.setAreaRange(this.getActiveDataArea());

        List<String> rowDims = new ArrayList<>(16);
        List<String> colDims = new ArrayList<>(16);
        List<IHeaderInfo> rowHeaders = new ArrayList<>(16);
        List<IHeaderInfo> colHeaders = new ArrayList<>(16);

        if (isRelation()) {
            this.addDimsAndHeaders(colDims, colHeaders, false);
            areaSetting.setColdims(colDims);
            areaSetting.setColHeaders(colHeaders);

            // In the relation branch old is dereferenced without a null check, so a relation area
            // always needs an existing area setting here.
            RelationAreaInfo ri = old.getRelationAreaInfo();
            if (ri != null) {
                ri.setCols(colDims);
                // Member scopes keyed by dimensions no longer present among the columns are
                // dropped, so the relation info only keeps scopes for current columns. Entries are
                // removed from the old info's own map.
                ri.getMemberScopes().entrySet().removeIf(e -> !colDims.contains(e.getKey()));
            }
            areaSetting.setRelationAreaInfo(ri);
            areaSetting.refresh();
        } else {
            this.addDimsAndHeaders(rowDims, rowHeaders, true);
            this.addDimsAndHeaders(colDims, colHeaders, false);

            areaSetting.setRowdims(rowDims);
            areaSetting.setColdims(colDims);
            areaSetting.setRowHeaders(rowHeaders);
            areaSetting.setColHeaders(colHeaders);

            List<IViewPointDimensionEntry> areaViewPoints = getAreaViewPoints();
            if (areaViewPoints != null && !areaViewPoints.isEmpty()) {
                areaSetting.getAreaViewpointmembentry().addAll(areaViewPoints);
            }

            // Only an existing setting has float infos and fixed members to carry over; a new area
            // starts from the panels alone.
            if (old != null) {
                // Row and column counts of the area range limit how many header objects each
                // dimension keeps when members are carried over.
                CellArea cellArea = new CellArea(areaSetting.getAreaRange());
                int rowCount = cellArea.getRc();
                int colCount = cellArea.getCc();

                //<dimension, header info>
                Map<String, IHeaderInfo> oldHeadersWithFixMembers =
                        this.getHeaderInfoMap(old, "Dimension", true);
                //<dimension, header info>
                Map<String, IHeaderInfo> newHeaders =
                        this.getHeaderInfoMap(areaSetting, "Dimension", false);

                //浮动区域重设处理
                if (!old.getFloatInfos().isEmpty()) {
                    List<String> oldRows = old.getRowdims();
                    List<String> oldCols = old.getColdims();
                    List<String> newRows = areaSetting.getRowdims();
                    List<String> newCols = areaSetting.getColdims();

                    boolean sameRowDims = oldRows.equals(newRows);
                    boolean sameColDims = oldCols.equals(newCols);
                    // The float infos can be copied unchanged only when the axis they float on
                    // keeps exactly the same dimensions in the same order; ROWCOL needs both axes
                    // unchanged.
                    boolean allowFloatChange = (old.getFloatOnWhere() == FloatTypeEnum.ROW && sameRowDims)
                            || (old.getFloatOnWhere() == FloatTypeEnum.COL && sameColDims)
                            || (old.getFloatOnWhere() == FloatTypeEnum.ROWCOL && sameRowDims && sameColDims);

                    if (allowFloatChange) {
                        //维度完全一致, 直接设置
                        areaSetting.setFloatInfos(old.getFloatInfos());
                        areaSetting.setFloatOnWhere(old.getFloatOnWhere());
                    } else {
                        // Reordering is possible only when the new dimensions are a permutation of
                        // the old ones: same count and no new member. Example: old rows [A, B] and
                        // new rows [B, A] can switch; [A, C] cannot.
                        boolean canSwitchRowDims = oldRows.size() == newRows.size() && oldRows.containsAll(newRows);
                        boolean canSwitchColDims = oldCols.size() == newCols.size() && oldCols.containsAll(newCols);
                        List<IFloatInfo> invalidFloatInfos = new ArrayList<>(16);

                        for (IFloatInfo floatInfo : old.getFloatInfos()) {
                            IRowColPartition partition = floatInfo.getPartition();
                            List<IRowColDimensionEntry> entries = partition.getRowColDimensionEntries();
                            Map<String, IRowColDimensionEntry> entryMap = new HashMap<>(16);
                            entries.forEach(e -> entryMap.put(e.getDimension().getNumber(), e));

                            // A float info with row_offset above -1 floats by row; otherwise
                            // col_offset above -1 means by column. One with both at -1 is neither
                            // reordered nor rejected and is carried over as is.
                            if (floatInfo.getRow_offset() > -1) {
                                //按行浮动
                                //通过切换entry顺序可以处理的情况下, 才进行处理
                                if (canSwitchRowDims && entryMap.keySet().containsAll(newRows)) {
                                    // Entries are rewritten in place in the old partition's list,
                                    // so the old float infos carried below already follow the new
                                    // dimension order. Positions past newRows.size() keep their
                                    // previous entries.
                                    for (int i = 0; i < newRows.size(); i++) {
                                        entries.set(i, entryMap.get(newRows.get(i)));
                                    }
                                } else {
                                    invalidFloatInfos.add(floatInfo);
                                }
                            } else if (floatInfo.getCol_offset() > -1) {
                                //按列浮动
                                //通过切换entry顺序可以处理的情况下, 才进行处理
                                if (canSwitchColDims && entryMap.keySet().containsAll(newCols)) {
                                    for (int i = 0; i < newCols.size(); i++) {
                                        entries.set(i, entryMap.get(newCols.get(i)));
                                    }
                                } else {
                                    invalidFloatInfos.add(floatInfo);
                                }
                            }
                        }

                        // Any float that cannot be realigned aborts the whole rebuild before
                        // replaceAreaRange runs, so the sheet manager keeps the old area setting.
                        if (!invalidFloatInfos.isEmpty()) {
                            throw new KDBizException(ResManager.loadKDString("已有浮动设置中的维度与当前维度不匹配。", "AbstractTemplateProcessPlugin_9", "epm-emr-formplugin", new Object[0]));
                        }

                        areaSetting.setFloatInfos(old.getFloatInfos());
                        areaSetting.setFloatOnWhere(old.getFloatOnWhere());
                    }

                    areaSetting.refresh();
                }

                //固定区域的维度和成员的处理
                for (Map.Entry<String, IHeaderInfo> entry : oldHeadersWithFixMembers.entrySet()) {
                    String dimNumber = entry.getKey();

                    //可以切换的处理
                    if (newHeaders.containsKey(dimNumber)) {
                        IHeaderInfo headerInfo = entry.getValue();
                        List<IHeaderObject> headerObjects = headerInfo.getHeaderObjects();
                        int size;

                        if (headerObjects != null && (size = headerObjects.size()) > 0) {
                            //处理行或列数不一致导致的元素缺失
                            if (areaSetting.getRowdims().contains(headerInfo.getNumber()) && size >= rowCount) {
                                // The SPArrayList is filled with set by index, so it is created
                                // with rowCount slots already in place.
                                List<IHeaderObject> tempList = new SPArrayList(rowCount);

                                for (int i = 0; i < rowCount; ++i) {
                                    tempList.set(i, headerObjects.get(i));
                                }

                                headerObjects = tempList;
                            } else if (areaSetting.getColdims().contains(headerInfo.getNumber()) && size >= colCount) {
                                List<IHeaderObject> tempList = new SPArrayList(colCount);

                                for (int i = 0; i < colCount; ++i) {
                                    tempList.set(i, headerObjects.get(i));
                                }

                                headerObjects = tempList;
                            }

                            // The new header takes the old (possibly trimmed) member list, so
                            // fixed members survive a reorder of the same dimensions.
                            newHeaders.get(dimNumber).setHeaderObjects(headerObjects);
                        }
                    }
                }
            }
        }

        // The old setting is replaced by the new one in the sheet manager, and the manager is
        // cached again so later requests read the rebuilt area.
        getSheetManager().replaceAreaRange(old, areaSetting);
        this.cacheSheetManager();
        return areaSetting;
    }

    protected void syncSettingFromPanel() {
        IDataAreaSetting afterSync = this.buildFromRowColDimsPanel();
        // The spread is asked for its JSON only when needRepaint was set; the showAreaSetting
        // reply then redraws the area.
        if (afterSync != null) if ("true".equals(getPageCache().get("needRepaint"))) {
            this.getSpreadContainer().getSpreadJson("showAreaSetting");
        }
    }

    /**
     * Marks the page for repaint and flags the data as changed so syncSettingFromPanel refreshes
     * the spread.
     */
    protected void needRepaint() {
        getPageCache().put("needRepaint", Boolean.TRUE.toString());
        this.setDataChanged(true);
    }

    /**
     * 获取固定视点维度条目
     *
     * @return 区域视点维度条目列表
     */
    protected List<IViewPointDimensionEntry> getAreaViewPoints() {
        List<IViewPointDimensionEntry> avps = new ArrayList<>(16);
        // Every viewpoint panel entry yields an entry, even if no member is picked; then the entry
        // carries only its dimension.
        for (String view : getViewEntry()) {
            IDimension dim = getDimByNumber(getNumberMap().get(view));
            IViewPointDimensionEntry viewPointDimensionEntry = new DefaultViewPointDimensionEntry();

            viewPointDimensionEntry.setDimension(dim);
            Map<String, String> value = getDynamicPageHelper().getDimMemberValueMap(reverseConvertSign("areaviewpanel", view));
            if (MapUtils.isNotEmpty(value)) {
                IDimensionMember member = getDynamicPageHelper().buildDimensionMember(value);
                member.setViewNumber(this.getViewNumber(member.getViewId()));
                viewPointDimensionEntry.setMember(member);
            }
            avps.add(viewPointDimensionEntry);
        }
        return avps;
    }

    /**
     * Appends a header for each panel entry on the given axis. Property entries add a header but
     * no dimension number; entries whose property, dimension or relation field cannot be resolved
     * are skipped.
     */
    protected void addDimsAndHeaders(List<String> dimNumbers, List<IHeaderInfo> headerInfos, boolean isRow) {
        if (dimNumbers != null && headerInfos != null) {
            List<String> rowCols = this.getRowColEntry(isRow);

            for (String rowcol : rowCols) {
                QuoteTypeEnum type = this.getSignType(rowcol);
                HeaderInfo info;
                // A property header stores its referenced dimension number, which ties it to a
                // dimension without adding to dimNumbers.
                if (type == QuoteTypeEnum.PROPERTY) {
                    PropertyEntry propertyEntry = this.getPropertyByNumber(getNumberMap().get(rowcol));
                    if (propertyEntry == null) {
                        continue;
                    }

                    info = new HeaderInfo(propertyEntry.getId(), propertyEntry.getNumber(), propertyEntry.getName(), "Property", propertyEntry.getRefDimNumber());
                } else if (type == QuoteTypeEnum.MEMBER) {
                    IDimension dim = getDimByNumber(getNumberMap().get(rowcol));
                    if (dim == null) {
                        continue;
                    }
                    dimNumbers.add(dim.getNumber());

                    info = new HeaderInfo(dim.getId(), dim.getNumber(), dim.getName(), "Dimension", "");
                } else {
                    FieldBean field = getRelaFieldMap().get(getNumberMap().get(rowcol));
                    if (field == null) {
                        continue;
                    }
                    dimNumbers.add(field.getNumber());

                    RelationDimBean rd = field.getDimension();
                    // The relation field's dimension may be missing, in which case the header has
                    // no referenced dimension number.
                    info = new HeaderInfo(Long.valueOf(field.getId()), field.getNumber(), field.getName(), "RelField", rd != null ? rd.getNumber() : null);
                }

                headerInfos.add(info);
            }

        }
    }

    public abstract ITemplateMemberService getTemplateMemberService();

    protected Long getBizModelId() {
        return IDUtils.toLong(getTemplateModel().getBizModelId());
    }

    protected List<IDimension> getAllDims() {
        return this.getTemplateMemberService().getAllDims(this.getBizModelId());
    }

    /**
     * The list is kept on the instance and in the page cache as serialized bytes, so a new plugin
     * instance for the same page reloads it without calling the member service. An empty list is
     * treated as not loaded and fetched again.
     */
    protected List<IDimension> getAllDimsCache() {
        if (CollectionUtils.isEmpty(allDims)) {
            String seria = this.getPageCache().get("allDims");
            if (StringUtils.isNotEmpty(seria)) {
                allDims = (List) ObjectSerialUtil.deSerializedBytes(seria);
            } else {
                allDims = this.getAllDims();
                this.getPageCache().put("allDims", ObjectSerialUtil.toByteSerialized(allDims));
            }
        }
        return allDims;
    }

    /**
     * Returns the first entry whose number matches, or null when the number is empty, the list is
     * empty or nothing matches.
     */
    protected <T extends IBaseEntry> T getEntryByNumber(String number, List<T> entry) {
        if (!StringUtils.isEmpty(number) && !CollectionUtils.isEmpty(entry)) {
            return (T) entry.stream().filter((e) -> {
                return number.equals(e.getNumber());
            }).findFirst().orElseGet(() -> {
                return null;
            });
        } else {
            return null;
        }
    }

    protected IDimension getDimByNumber(String dimNumber) {
        IDimension dimension = this.getTemplateMemberService().getDimension(dimNumber);

        return dimension;
    }

    protected String getPropertyEntity() {
        return this.getTemplateMemberService().getPropertyEntity();
    }

    protected List<PropertyEntry> getAllPropertys() {
        return this.getTemplateMemberService().getAllPropertys(this.getBizModelId(), (String) null);
    }

    /**
     * Cached like getAllDimsCache: field first, then page cache, then the member service.
     */
    protected List<PropertyEntry> getAllPropertysCache() {
        if (CollectionUtils.isEmpty(allPropertys)) {
            String seria = this.getPageCache().get("allPropertys");
            if (StringUtils.isNotEmpty(seria)) {
                allPropertys = (List) ObjectSerialUtil.deSerializedBytes(seria);
            } else {
                allPropertys = this.getAllPropertys();
                this.getPageCache().put("allPropertys", ObjectSerialUtil.toByteSerialized(allPropertys));
            }
        }

        return allPropertys;
    }

    protected PropertyEntry getPropertyByNumber(String propNumber) {
        return this.getEntryByNumber(propNumber, this.getAllPropertysCache());
    }

    /**
     * Locks the row and column spreads down: editing, clipboard and row/column menu items are
     * hidden and scrollbars, status bar and toolbar expansion turned off.
     */
    protected void defaultRowColSpreads(ISpreadContainer spreadContainer) {
        if (spreadContainer != null) {
            spreadContainer.hideContextMenuItems(Lists.newArrayList(new ContextMenuItemsEnum[]{ContextMenuItemsEnum.CUT, ContextMenuItemsEnum.CLEARCONTENTS, ContextMenuItemsEnum.PASTEOPTIONS, ContextMenuItemsEnum.FILTER, ContextMenuItemsEnum.SORT, ContextMenuItemsEnum.INSERTCOMMENT, ContextMenuItemsEnum.RICHTEXT, ContextMenuItemsEnum.CELLSFORMAT, ContextMenuItemsEnum.SETROWSHEIGHTVIEW, ContextMenuItemsEnum.SETCOLSWIDTHVIEW, ContextMenuItemsEnum.INSERTROWS, ContextMenuItemsEnum.INSERTCOLUMNS, ContextMenuItemsEnum.DELETEROWS, ContextMenuItemsEnum.DELETECOLUMNS, ContextMenuItemsEnum.HIDEROWS, ContextMenuItemsEnum.HIDECOLUMNS, ContextMenuItemsEnum.UNHIDEROWS, ContextMenuItemsEnum.UNHIDECOLUMNS, ContextMenuItemsEnum.INSERTROWMANY, ContextMenuItemsEnum.INSERTCOLUMNMANY, ContextMenuItemsEnum.INSERTROWORCOLUMNS, ContextMenuItemsEnum.DELETEROWORCOLUMNS, ContextMenuItemsEnum.PASTEFORMULA, ContextMenuItemsEnum.PASTEFORMULAFORMATTING, ContextMenuItemsEnum.CELLSFORMAT, ContextMenuItemsEnum.PASTEVALUESFORMATTING, ContextMenuItemsEnum.PASTEFORMATTING, ContextMenuItemsEnum.COPY, ContextMenuItemsEnum.PASTE, ContextMenuItemsEnum.PASTEALL, ContextMenuItemsEnum.PASTEVALUES}), null);
            spreadContainer.setToolbarExpandBtnVisible(Boolean.FALSE);
            spreadContainer.setStatusBarVisible(Boolean.FALSE);
            spreadContainer.setWorkbookOptions((new WorkbookOptions()).ofShowVerticalScrollbar(Boolean.FALSE).ofShowHorizontalScrollbar(Boolean.FALSE).ofClipBoardOptions(1));
        }
    }

    public void customEvent(CustomEventArgs e) {
        String name = e.getEventName();
        if ("drop".equals(name)) {
            String eventArgs = e.getEventArgs();
            this.dealElementDrop(eventArgs);
        }

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String key = closedCallBackEvent.getActionId();
        Object returndata = closedCallBackEvent.getReturnData();
        String returnDataStr;
        switch (key) {
            case "btn_dimsetting":
                if (closedCallBackEvent.getReturnData() != null) {
                    returnDataStr = (String) closedCallBackEvent.getReturnData();
                    if (returnDataStr != null) {
                        Map<String, String> returnData = (Map) SerializationUtils.fromJsonString(returnDataStr, Map.class);
                        String templateModelStr = returnData.get("TEMPLATEMODEL");
                        if (templateModelStr != null) {
                            templateModel = (ITemplateModel) deSerializedBytes(templateModelStr);
                            cacheSheetManager(templateModel.getSheetManager());
                            this.cacheTemplateModel();
                            this.setDataChanged(true);
                        }
                    }
                }
                break;
            case "btn_floatsetting":
                // The float dialog returns a serialized area setting as a string; any other return
                // value only leaves float-setting mode.
                if (closedCallBackEvent.getReturnData() instanceof String) {
                    SpreadEasyInvoker invoker = new SpreadEasyInvoker(this.getClientViewProxy(), this.getSpreadKey());
                    IDataAreaSetting oldMul = this.getMultiAreaSetting();
                    // Marks from the old setting are cleared before the new setting's marks are
                    // drawn, so cells that stop being special lose their mark.
                    MarkSpecialCellHelper.markSpecialCells(invoker, oldMul, false);
                    IDataAreaSetting newAreaSet = (IDataAreaSetting) deSerializedBytes((String) closedCallBackEvent.getReturnData());
                    if (newAreaSet != null) {
                        this.refreshRowColSpreads(newAreaSet);
                        MarkSpecialCellHelper.markSpecialCells(invoker, newAreaSet, true);
                        // Sequence settings are not edited in the float dialog, so they are copied
                        // from the old setting.
                        newAreaSet.setSequenceInfos(oldMul.getSequenceInfos());
                    }

                    this.getSheetManager().replaceAreaRange(oldMul, newAreaSet);
                    this.cacheSheetManager();
                    this.setDataChanged(true);
                }

                this.setOnFloatSetting((String) null);
                this.controlSpreadAndBtn("onFloatSetting", false);
                break;
            case "btn_baseinfo":
                this.updateTemplateBaseInfo(returndata);
                break;
            case "CALLBACK_SELECTAREA":
            case "CALLBACK_SELECTAREA_WITHBIZMODEL":
                // Both flags must be set for the area to be applied; they are removed at once so a
                // repeated callback does not apply it twice.
                if ("true".equals(this.getPageCache().get("selectArea")) && "true".equals(this.getPageCache().get("verifyArea"))) {
                    this.getPageCache().remove("selectArea");
                    this.getPageCache().remove("verifyArea");
                    // The bizmodel variant needs a Long bizmodel id; without one the selection is
                    // dropped and only the buttons are reset.
                    if ("CALLBACK_SELECTAREA_WITHBIZMODEL".equals(key) && !(returndata instanceof Long)) {
                        this.controlSpreadAndBtn("selectArea", false);
                        return;
                    }

                    this.clearDimsPanelCache();
                    this.setDataChanged(true);
                    IDataAreaSetting defaulted;
                    // A fixed template redraws through the spread JSON reply, while a dynamic one
                    // builds a default area setting and shows it directly.
                    if (this.getTemplateType() == TemplateTypeEnum.FIX) {
                        if (returndata instanceof Long) {
                            this.setCurrentBizModel((Long) returndata);
                        } else {
                            this.setCurrentBizModel(this.getBizModelId());
                        }

                        this.getSpreadContainer().getSpreadJson("showAreaSetting");
                    } else if (this.getTemplateType() == TemplateTypeEnum.DYNAMIC) {
                        defaulted = this.defaultMultiAreaSetting(this.getActiveDataArea(), getTemplateModel());
                        this.showAreaSetting(null, defaulted, false);
                    }
                }

                this.controlSpreadAndBtn("selectArea", false);
                break;
            case "callBack4SeqSetting":
                this.controlSpreadAndBtn("VIEW_DEFAULT", false);
                break;
            case "rowCellF7":
            case "colCellF7":
                this.handleCellF7ReturnValues(closedCallBackEvent);
                break;
            case "CALLBACK_ROWPROPERTYSETTING":
                this.propertySettingCallBack(closedCallBackEvent, true);
                break;
            case "CALLBACK_COLPROPERTYSETTING":
                this.propertySettingCallBack(closedCallBackEvent, false);
                break;
            case "CALLBACK_SETCOLFIELDS":
                this.colFieldsSettingCallBak(closedCallBackEvent);
                break;
            case "spreadF7Click_rela":
                this.spreadF7ClickCallBack_Rela(closedCallBackEvent);
                break;
        }

        // Runs after the switch for every action id that names a member F7 control; the first
        // returned member, or an empty map, is written to the panel before the setting is rebuilt.
        if (this.checkControlKey(key)) {
            Pair<String, List<Map<String, String>>> result = this.getTemplateMemberService().f7ClosedCallBack(key, returndata);
            if (null != result) {
                this.getDynamicPageHelper().putDimMemberValueAndUpdateAllPoint(key, CollectionUtils.isNotEmpty((Collection) result.p2) ? ((List) result.p2).get(0) : Maps.newHashMap(), (String) result.p1);
                this.needRepaint();
                this.syncSettingFromPanel();
            }
        }

    }

}
