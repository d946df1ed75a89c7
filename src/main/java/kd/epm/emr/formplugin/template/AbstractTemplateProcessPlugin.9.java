package kd.epm.emr.formplugin.template;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.util.StringUtils;
import kd.epm.emr.business.template.TemplateInfo;
import kd.epm.emr.business.template.areasetting.IDataAreaSetting;
import kd.epm.emr.business.template.dimension.IDimension;
import kd.epm.emr.business.template.headerarea.IHeaderInfo;
import kd.epm.emr.business.template.quote.QuoteTypeEnum;
import kd.epm.emr.formplugin.template.helper.MarkSpecialCellHelper;
import kd.epm.epbs.business.page.model.Area;
import kd.epm.epbs.business.page.model.BaseEditElement;
import kd.epm.epbs.business.page.model.Element;
import kd.epm.epbs.business.page.model.Page;
import kd.epm.epbs.business.page.model.TextEditElement;
import kd.epm.epbs.business.page.model.util.DragUtil;
import kd.epm.epbs.common.model.bean.relation.FieldBean;
import kd.epm.epbs.common.model.bean.relation.RelationModelBean;
import kd.epm.epbs.common.util.IDUtils;
import kd.epm.epbs.common.util.RangeModel;
import kd.epm.epbs.formplugin.ICommunicateBtwForm;
import kd.epm.epbs.formplugin.pageinteraction.MainPage;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * @Description: 模板设置，维度面板
 */
public abstract class AbstractTemplateProcessPlugin<T extends TemplateInfo> extends AbstractTemplateBasePlugin<T>
        implements BeforeF7SelectListener, AfterF7SelectListener, ITemplateOpenPage, ITemplateDynamicPage,
        ICommunicateBtwForm, MainPage {

    protected static final Set<String> DropPanel = Sets.newHashSet("areaviewpanel", "rowdimpanel", "coldimpanel");

    protected boolean exchangeElement;

    protected boolean dropConfirm;

    protected boolean hasInitDimsPanel;

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        switch (callBackId) {

            case "isClose":
                // 确认关闭
                if (messageBoxClosedEvent.getResult().equals(MessageBoxResult.Yes)) {
                	getPageCache().put("isClose", "true");
                    getView().close();
                }
                break;
            case "btn_del_areasetting":
                if (MessageBoxResult.Yes == messageBoxClosedEvent.getResult()) {
                    deleteAreaSetting();
                    getView().showSuccessNotification(
                            ResManager.loadKDString("删除成功。", "AbstractTemplateListPlugin_11", "epm-emr-formplugin"));
                    // 操作处理完毕，标记数据发生变化
                    this.setDataChanged(true);
                }
                break;
            case "drop_to_areaviewpanel":
                if (MessageBoxResult.Yes == messageBoxClosedEvent.getResult()) {
                	dropConfirm = true;
                    dealElementDrop(getPageCache().get("dropEventArgs"));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 区域设置删除
     */
    public void deleteAreaSetting() {
        List<IDataAreaSetting> areaSettings = getSheetManager().getAreaRanges();
        boolean isEditDataArea = isEditDataArea();
        List<IDataAreaSetting> removes = new ArrayList<>(16);
        if (isEditDataArea) {
            IDataAreaSetting multiArea = getMultiAreaSetting();
            if (multiArea != null) {
                removes.add(multiArea);
            }
        } else {
            removes.addAll(getMultiAreaSettingsBySelect());
        }
        String nextArea = "";
        if (CollectionUtils.isNotEmpty(removes)) {
        	// The old spread state is cached before anything is removed, so the mark points can
        	// later be compared and redrawn.
        	MarkSpecialCellHelper.cacheOldSpread(getPageCache(), getSheetManager());
            // Areas are matched by their range text rather than by identity, because the list from
            // getAreaRanges may hold other instances than the ones selected.
            areaSettings.removeIf(f -> removes.stream().anyMatch(m -> m.getAreaRange().equals(f.getAreaRange())));
            cacheSheetManager();
            getTemplateModel().setSheetManager(getSheetManager());
            cacheTemplateModel();
            // 修改区域设置下拉框值
            if (isEditDataArea && CollectionUtils.isNotEmpty(areaSettings)) {
                // After deleting while editing, the first remaining area becomes the selected one;
                // if none remain, nextArea stays empty and the view switches back to the default.
                nextArea = areaSettings.get(0).getAreaRange();
            }
        }
        if (isEditDataArea) {
            if (StringUtils.isNotEmpty(nextArea)) {
                loadDataAreaComboItems(areaSettings, nextArea, true);
                setActiveDataArea(nextArea);
                getSpreadContainer().getSpreadJson("showAreaSetting");
            } else {// 切换到默认视图
                switchView("VIEW_DEFAULT");
            }
        }
        MarkSpecialCellHelper.drawMarkPoint(getPageCache(), getView(), getSheetManager(), getSpreadKey(), true, true);
    }
    
    protected boolean isDataChanged() {
    	String ischanged = getPageCache().get("isdatachanged");
    	// A missing cache entry counts as unchanged.
    	return ischanged == null ? false : Boolean.parseBoolean(ischanged);
    }
    
    protected void setDataChanged(boolean dataChanged) {
    	getPageCache().put("isdatachanged",  String.valueOf(dataChanged));
    }
    
    protected boolean checkControlKey(String controlKey) {
		if (StringUtils.isEmpty(controlKey) || controlKey.endsWith("_id")
				|| !controlKey.contains("!")) {
			return false;
		}
		return true;
	}

    protected void initDimsPanel(boolean isInit) {
        if (hasInitDimsPanel) {
            return;
        }
        Page page = new Page();
        page.setChangeable(true);
        if (isInit) {
            // Initialisation starts from an empty point cache; without this, points from a
            // previous layout would be added again.
            this.getDynamicPageHelper().cleanAllPoint();
        }

        if (this.isRelation()) {
            // A relation template shows only the column panel. When isInit is false, the panels
            // are rebuilt from the cached points rather than from the template.
            addArea(isInit ? getRelationEntry() : null, page, "coldimpanel");
        } else {
            addArea(isInit ? getRowColEntry(false) : null, page, "coldimpanel");
            addArea(isInit ? getRowColEntry(true) : null, page, "rowdimpanel");
            addArea(isInit ? getViewEntry() : null, page, "areaviewpanel");
        }

        commomAction(page);
        hasInitDimsPanel = true;
    }

    protected void addArea(List<String> dimNumbers, Page page, String panelSign) {
        List<Map<String, String>> list;
        if (dimNumbers == null) {
            list = this.getDynamicPageHelper().getAllPoint().stream().filter(e -> panelSign.equals(e.get("panel")))
				.collect(Collectors.toList());
        } else {
            list = dimNumbers.stream().map(e -> {
                Map<String, String> map;
                QuoteTypeEnum signType = this.getSignType(e);
                if (signType == QuoteTypeEnum.MEMBER) {
                    map = this.getDimItemMap(panelSign, e);
                } else if (signType == QuoteTypeEnum.PROPERTY) {
                    map = this.getPropertyItemMap(panelSign, e);
                } else {
                    map = this.getFieldItemMap(panelSign, e);
                }
                // Elements in the view area also carry their chosen member id as the value, so the
                // dropdown opens with that member selected.
                if ("areaviewpanel".equals(panelSign)) {
                    Map<String, String> viewValue = this.getDynamicPageHelper().getDimMemberValueMap(map.get("sign"));
                    if (MapUtils.isNotEmpty(viewValue)) {
                        map.put("value", viewValue.get("id"));
                    }
                }
                return map;
            }).collect(Collectors.toList());
            // gc数据缓存
            this.getDynamicPageHelper().cacheAllPoint(list);
        }
        this.addArea(page, list, panelSign);
    }

    @Override
    public Element addAreaElement(Area area, Map<String, String> map, String panelSign) {
        String name = map.get("name");
        String elementSign = map.get("sign");
        String entityNumber = map.get("entity");
        Element element = null;
        switch (panelSign) {
            case "areaviewpanel":
            	 // 添加属性值下拉框
                element = this.getDynamicElememt(name, elementSign, entityNumber,
                        BaseEditElement.class);
                element.setCustomStyle(ap -> {
                    defaultStyle(ap);
                    ((EntryFieldAp) ap).setFieldStyle(2);
                    ap.setHeight(new LocaleString("30px"));// 整体
                    ap.setWidth(new LocaleString("92%"));
                    this.getDynamicPageHelper().setStyleZero(ap);
                    ap.getStyle().getMargin().setLeft("10px");// 整体
                    ap.getStyle().getMargin().setTop("5px");
                });
                break;
            case "rowdimpanel":
            case "coldimpanel":
                element = this.getDynamicElememt(name, elementSign, entityNumber, TextEditElement.class);
                ((TextEditElement) element).setFieldStyle(2);
                ((TextEditElement) element).setEditStyle(0);
                element.setLock("new,edit");
                element.setCustomStyle(ap -> {
                    defaultStyle(ap);
                    ((FieldAp) ap).setShowTitle(false);
                    ap.setTextAlign("center");
                    // The width grows with the title length, 12px for each character plus 40px of
                    // padding; a 4-character name gives 88px, and a missing name gives 50px.
                    ap.setWidth(new LocaleString(
                            (name != null ? (name.length() * 12 + 40)
                                    : 50) + "px"));
                    ap.setHeight(new LocaleString("30px"));// 整体
                    this.getDynamicPageHelper().setStyleZero(ap);
                    ap.getStyle().getMargin().setTop("5px");
                    // Dimensions are shown bold on a white background to tell them apart from the
                    // properties next to them.
                    if (!isProperty(elementSign)) {
                        ap.setFontWeight("bold");
                        ((FieldAp) ap).setFieldBackColor("#ffffff");
                    }
                });
                break;

            default:
                break;
        }
        if (element != null) {
            area.addElement(element);
        }
        return element;
    }

    @Override
    public Object initElementValue(Map<String, String> map) {
        String panelSign = map.get("panel");
        Object value = map.get("value");
        if ("rowdimpanel".equals(panelSign) || "coldimpanel".equals(panelSign)) {
        	// Row and column elements are read-only labels, so their value is the display name
        	// instead of a member.
        	value = map.get("name");
            // title
        }
        if ("areaviewpanel".equals(panelSign)) {
            Map<String, String> memberMap = this.getDynamicPageHelper().getDimMemberValueMap(map.get("sign"));
            if (MapUtils.isNotEmpty(memberMap)) {
                value = IDUtils.toLong(memberMap.get("id"));
            }
        }
        return value;
    }

    protected boolean isProperty(String sign) {
        return QuoteTypeEnum.PROPERTY == this.getSignType(sign);
    }

	protected QuoteTypeEnum getSignType(String sign) {
		if (StringUtils.isNotEmpty(sign)) {
			String[] p = sign.split("!");
			// A sign of the form "number!type" carries its quote type after the "!"; other signs
			// are resolved through the page helper. An empty sign gives null.
			if (p.length == 2) {
				return QuoteTypeEnum.getByValule(p[1]);
			}
			return this.getDynamicPageHelper().getSignType(sign);
		}
		return null;
	}

    protected void dealElementDrop(String eventArgs) {
        if (StringUtils.isEmpty(eventArgs)) {
            return;
        }
        String[] msg = DragUtil.translateMessage(eventArgs);
		String target = msg[0]; // 目标
		String source = msg[1]; // 当前拖动
		// Only keys containing "!" and not ending in "_id" refer to draggable dimension elements;
		// anything else, or a control that no longer exists, is ignored silently.
		if (!checkControlKey(source) || getControl(source) == null) {
            return;
        }
        // The arguments are cached before validation because beforeElementDrop may defer the drop
        // to a confirmation dialog that later replays it from this key.
        getPageCache().put("dropEventArgs", eventArgs);
		if (this.beforeElementDrop(target, source)) {
            // 获取所有的点信息
            List<Map<String, String>> mapList = this.getDynamicPageHelper().getAllPoint();
			elementDrop(source, target, mapList);
            // 更新gc数据
            this.getDynamicPageHelper().updateAllPoint(mapList);
			// 删除控件，重新添加
			initDimsPanel(false);
            getModel().setDataChanged(true);
            // 重绘界面
			this.afterElementDrop(target, source);
		}
        // 刷新一下预设坑位
        MarkSpecialCellHelper.drawMarkPoint(getPageCache(), getView(), getSheetManager(), getSpreadKey(), true, true);
	}

    protected void loadDataAreaComboItems(List<IDataAreaSetting> existingAreas, String areaRange, boolean flag) {
        if (flag) {
            ComboEdit comboEdit = (ComboEdit) this.getControl("dataareas");
            List<ComboItem> items = new ArrayList<>(16);
            items.add(new ComboItem(new LocaleString(areaRange), areaRange));
            if (CollectionUtils.isNotEmpty(existingAreas)) {
                existingAreas.forEach(m -> {
                    if (!m.getAreaRange().equals(areaRange)) {
                        items.add(new ComboItem(new LocaleString(m.getAreaRange()), m.getAreaRange()));
                    }
                });
            }
            // Combo items are sorted by starting row first, then by starting column, so the areas
            // are listed in sheet reading order.
            Comparator<ComboItem> firstComparator = Comparator.comparingInt(c -> new RangeModel(c.getValue()).getY_start());
            Comparator<ComboItem> thanComparator = Comparator.comparingInt(c -> new RangeModel(c.getValue()).getX_start());
            items.sort(firstComparator.thenComparing(thanComparator));
            comboEdit.setComboItems(items);
        }
        // The value is set even when flag is false, which selects an existing item without
        // rebuilding the list.
        this.getModel().setValue("dataareas", areaRange);
    }

	protected boolean beforeElementDrop(String target, String source) {
		String targetPanel = this.getDynamicPageHelper().getPanelForEventArgs(target);
		String sourcePanel = this.getDynamicPageHelper().getPanelForEventArgs(source);
        if (!DropPanel.contains(targetPanel) || !DropPanel.contains(sourcePanel)) {
            throw new KDBizException(ResManager.loadKDString("该区域不允许拖拽。",
                    "AbstractTemplateProcessPlugin_37", "epm-emr-formplugin", new Object[] {}));
        }
		// Properties belong to their dimension, so they may only be reordered inside their own
		// panel.
		if (this.isProperty(source) && !Objects.equals(sourcePanel, targetPanel)) {
            throw new KDBizException(ResManager.loadKDString("属性控件不允许拖动到其他面板。",
                    "AbstractTemplateProcessPlugin_38", "epm-emr-formplugin", new Object[] {}));
        }
		// Once the area has float settings, moving elements between panels is refused, since the
		// move would change the row and column layout the floats refer to.
		if (!Objects.equals(sourcePanel, targetPanel) && (CollectionUtils.isNotEmpty(this.getMultiAreaSetting().getFloatInfos()) || this.isOnFloatSetting())) {
            throw new KDBizException(ResManager.loadKDString("当前区域已设置浮动，不允许拖动到其他面板。",
                    "AbstractTemplateProcessPlugin_39", "epm-emr-formplugin", new Object[] {}));
        }
        if (!Objects.equals(sourcePanel, targetPanel)
                && ("rowdimpanel".equals(sourcePanel) || "coldimpanel".equals(sourcePanel))) {
            List<Map<String, String>> allPoint = this.getDynamicPageHelper().getAllPoint();
            long sourceDimCount = this.getDynamicPageHelper().getAllPoint(allPoint, sourcePanel).stream()
                    .filter(e -> !this.isProperty(e.get("sign"))).count();
            long targetDimCount = this.getDynamicPageHelper().getAllPoint(allPoint, targetPanel).stream()
                    .filter(e -> !this.isProperty(e.get("sign"))).count();
            // A lone dimension may leave its row or column panel only by swapping with the lone
            // dimension of the other row or column panel; exchangeElement tells elementDrop to
            // move the target's elements back into the source panel. Moving it anywhere else would
            // leave a panel with no dimension.
            if (sourceDimCount == 1 && targetDimCount == 1 && !"areaviewpanel".equals(targetPanel)) {
                this.exchangeElement = true;
            } else if (sourceDimCount == 1) {
                throw new KDBizException(ResManager.loadKDString("行维和列维至少需要有一个维度。",
                        "AbstractTemplateProcessPlugin_40", "epm-emr-formplugin", new Object[] {}));
            }
        }
        // 行列维拖动到区域隐藏：原始有设置成员的行列维才触发确认提示
        if (!dropConfirm && !Objects.equals(sourcePanel, targetPanel)
                && ("rowdimpanel".equals(sourcePanel) || "coldimpanel".equals(sourcePanel))
                && "areaviewpanel".equals(targetPanel)) {
            List<IHeaderInfo> headerInfos = "rowdimpanel".equals(sourcePanel)
                    ? this.getMultiAreaSetting().getRowHeaders()
				: this.getMultiAreaSetting().getColHeaders();
			Map<String, String> dimMap = this.getDynamicPageHelper().getPointBySign(source);
            IHeaderInfo headerInfo = headerInfos.stream()
                    .filter(e -> Objects.equals(e.getNumber(), dimMap.get("number"))).findFirst().orElseGet(() -> null);
            if (null != headerInfo && CollectionUtils.isNotEmpty(headerInfo.getHeaderObjects().stream()
                    .filter(e -> null != e && StringUtils.isNotEmpty(e.getNumber())).collect(Collectors.toList()))) {
                String msg = ResManager.loadKDString("行列维度调整到区域隐藏，对应维度设置的成员将自动清除，确定要执行调整吗？",
                        "AbstractTemplateProcessPlugin_41", "epm-emr-formplugin", new Object[] {});
                this.getView().showConfirm(msg, MessageBoxOptions.OKCancel,
                        new ConfirmCallBackListener("drop_to_areaviewpanel", this));
                // Returning false stops the drop; the original event arguments were cached under
                // "dropEventArgs" before this check, so confirmCallBack can replay the same drop.
                return false;
			}
		}
        return true;
	}

    protected String elementDrop(String source, String target, List<Map<String, String>> mapList) {
		String targetPanel = this.getDynamicPageHelper().getPanelForEventArgs(target); // 目标
		String sourcePanel = this.getDynamicPageHelper().getPanelForEventArgs(source); // 当前拖动
        // The target's signs are taken before the drop changes mapList; an exchange needs the
        // elements that were in the target before the move.
        List<String> targetAllSigns = this.getDynamicPageHelper().getAllPoint(mapList, targetPanel).stream()
                .map(e -> e.get("sign")).collect(Collectors.toList());
		// sign 替换相应的值
		String elementSign = this.getDynamicPageHelper().elementDrop(source, target, mapList, this);
        if (!Objects.equals(sourcePanel, targetPanel)) {
            List<String> sorlist = mapList.stream().filter(e -> sourcePanel.equals(e.get("panel")))
                    .map(this::convertSign).collect(Collectors.toList());
            if ("areaviewpanel".equals(targetPanel)) {
                // 移除成员后，属性带不过来
                List<String> delProperty = clearPropertyByHasPropertyDimDrop(source, sorlist);
                // After moving to the view area, the properties carried by the moved dimension are
                // removed from the source panel's points, because a view dimension shows no
                // properties.
                mapList.removeIf(e -> sourcePanel.equals(e.get("panel")) && delProperty.contains(this.convertSign(e)));
            } else {
                // 移除成员后，属性带不过去
				List<String> delProperty = this.getPropertyByHasPropertyDimDrop(source, sorlist);
                // 被替换的元素，需要将对应带的属性取出来，单独清理
				delProperty.forEach(
						e -> this.getDynamicPageHelper().elementDrop(this.reverseConvertSign(sourcePanel, e), target, mapList, this));
                if (this.exchangeElement) {
					targetAllSigns.forEach(
							e -> this.getDynamicPageHelper().elementDrop(e, sourcePanel, mapList, this));
                }
            }
		}

        List<String> collist = mapList.stream().filter(e -> "coldimpanel".equals(e.get("panel")))
                .map(this::convertSign).collect(Collectors.toList());
        List<String> rowlist = mapList.stream().filter(e -> "rowdimpanel".equals(e.get("panel")))
                .map(this::convertSign).collect(Collectors.toList());
        List<String> viewlist = mapList.stream().filter(e -> "areaviewpanel".equals(e.get("panel")))
                .map(this::convertSign).collect(Collectors.toList());
        // These three cache keys are the same ones getRowColEntry reads, so later rebuilds of the
        // panels follow the new order.
        this.getPageCache().put("col", SerializationUtils.toJsonString(collist));
        this.getPageCache().put("row", SerializationUtils.toJsonString(rowlist));
        this.getPageCache().put("view", SerializationUtils.toJsonString(viewlist));

        return elementSign;
	}

	protected void afterElementDrop(String target, String source) {
        // 更新gc缓存
        this.needRepaint();
        // 更新模型+gc缓存
        this.syncSettingFromPanel();
    }

    protected String getAreaCacheKey() {
        String result = "CacheDimPropertySelected_" + this.getActiveDataArea();
        return result;
    }

    protected String getAreaCacheKey(String area) {
        String result = "CacheDimPropertySelected_" + area;
        return result;
    }

    protected List<IDimension> getRankDim() {
        if (CollectionUtils.isEmpty(getTemplateModel().getRowcolDims())) {
            // Callers receive null rather than an empty list when the template has no row or
            // column dimensions.
            return null;
        }
        List<String> dimNumbers = getTemplateModel().getRowcolDims();
        return getAllDimsCache().stream().filter(e -> dimNumbers.contains(e.getNumber())).collect(Collectors.toList());
    }

    private RelationModelBean relationModelBean = null;

    protected RelationModelBean getRelationModelBean(Long relaModelId) {
        // The relation model is loaded once and kept for the life of the plugin; for non-relation
        // templates it stays null, whatever id is passed.
        if (relationModelBean == null && this.isRelation()) {
            relationModelBean = getTemplateMemberService().getRelationModel(relaModelId);
        }
        return relationModelBean;
    }

    private Map<String, FieldBean> relaFieldMap = null;

    protected Map<String, FieldBean> getRelaFieldMap() {
        if (relaFieldMap == null) {
            RelationModelBean bean = this.getRelationModelBean(this.getCurrentBizModelId());
            // If no relation model exists, an empty map is cached, so the lookup is not repeated.
            relaFieldMap = null != bean ? bean.getFieldBeanMap() : Maps.newHashMap();
        }
        return relaFieldMap;
    }

    protected List<String> getRowColEntry(boolean isRow) {
        String rowCOl = isRow ? "row" : "col";
		// The page cache entry "row" or "col" acts as the source of truth once written, so the
		// headers are only read the first time; elementDrop rewrites these same keys, which is how
		// a drag survives the panel rebuild.
		if (getPageCache().get(rowCOl) == null) {
			List<String> list = new ArrayList<>();
			IDataAreaSetting ae = this.getMultiAreaSetting();
            List<IDimension> rank = getRankDim();
            if (ae == null) {
                // When no data area setting exists, the last rank dimension is dropped before
                // filling the list, so it must not end up on the row or column panel; an empty
                // rank list makes this remove throw, and a null one (no row/col dims on the
                // template) fails earlier.
                rank.remove(rank.size() - 1);// 最后一个维度为viewdim
                rank.forEach(e -> setDimInfoMapCache(e, list));
			} else {
				List<IHeaderInfo> rowColHeaders = isRow ? ae.getRowHeaders() : ae.getColHeaders();
				if (CollectionUtils.isNotEmpty(rowColHeaders)) {
					for (IHeaderInfo headerInfo : rowColHeaders) {
						if ("Dimension".equals(headerInfo.getType())) {
							setDimInfoMapCache(getDimByNumber(headerInfo.getNumber()), list);
						} else if ("Property".equals(headerInfo.getType())) {
							setDimInfoMapCache(getPropertyByNumber(headerInfo.getNumber()), list);
						}
					}
				} else {
					List<String> dims = isRow ? ae.getRowdims() : ae.getColdims();
					dims.forEach(e -> setDimInfoMapCache(getDimByNumber(e), list));
				}
			}
			getPageCache().put(rowCOl, SerializationUtils.toJsonString(list));
            getPageCache().put("map", SerializationUtils.toJsonString(getNameMap()));
            getPageCache().put("cache_all_number", SerializationUtils.toJsonString(getNumberMap()));
        }
		// The list is always read back from the cache, so the caller gets the deserialized copy
		// rather than the list that was just built.
		List<String> rp = SerializationUtils.fromJsonString(getPageCache().get(rowCOl), List.class);
        return rp;
    }

}
