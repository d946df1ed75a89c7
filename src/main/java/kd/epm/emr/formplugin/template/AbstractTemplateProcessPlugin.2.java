package kd.epm.emr.formplugin.template;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.util.StringUtils;
import kd.epm.emr.business.template.TemplateInfo;
import kd.epm.emr.business.template.areasetting.IDataAreaSetting;
import kd.epm.emr.business.template.dimension.IDimension;
import kd.epm.emr.business.template.headerarea.IHeaderInfo;
import kd.epm.emr.business.template.headerarea.IHeaderObject;
import kd.epm.emr.common.spread.command.rangedefined.CellArea;
import kd.epm.emr.common.spread.command.rangedefined.OneCell;
import kd.epm.emr.common.spread.command.style.SyncSpreadOption;
import kd.epm.emr.common.spread.domain.view.SpreadSelector;
import kd.epm.emr.common.spread.domain.view.js.SpreadProperties;
import kd.epm.emr.common.spread.util.DataAndJsonTranslator;
import kd.epm.emr.common.template.enums.TemplateTypeEnum;
import kd.epm.emr.formplugin.spread.SpreadEasyInvoker;
import kd.epm.emr.formplugin.template.helper.MarkSpecialCellHelper;
import kd.epm.emr.formplugin.template.helper.TemplateAreaManagerHelper;
import kd.epm.emr.formplugin.template.helper.TemplateProcessHelper;
import kd.epm.epbs.common.model.PropertyEntry;
import kd.epm.epbs.common.util.ExcelUtils;
import kd.epm.epbs.common.util.ICell;
import kd.epm.epbs.common.util.IDUtils;
import kd.epm.epbs.formplugin.ICommunicateBtwForm;
import kd.epm.epbs.formplugin.pageinteraction.MainPage;

import org.apache.commons.collections4.CollectionUtils;

public abstract class AbstractTemplateProcessPlugin<T extends TemplateInfo> extends AbstractTemplateBasePlugin<T>
		implements BeforeF7SelectListener, AfterF7SelectListener, ITemplateOpenPage, ITemplateDynamicPage,
		ICommunicateBtwForm, MainPage {

	protected String getRelationModelEntity() {
		return "epbs_relationmodelentity";
	}

	protected void setDimProperty(boolean isRow) {
		String rangeSign = isRow ? ResManager.loadKDString("行", "AbstractTemplateProcessPlugin_3", "epm-emr-formplugin", new Object[0])
				: ResManager.loadKDString("列", "AbstractTemplateProcessPlugin_4", "epm-emr-formplugin", new Object[0]);
		FormShowParameter showParam = new FormShowParameter();
		List<Map<String, String>> rangeDims = getRangeDim(isRow);
		// The property dialog is opened only when the row or column layout has at least one real
		// dimension; otherwise an error is shown.
		if (rangeDims.size() == 0) {
			String errStr = ResManager.loadKDString( "%s维度属性为空。", "AbstractTemplateProcessPlugin_5", "epm-emr-formplugin",
					new Object[] { rangeSign });
			getView().showErrorNotification(errStr);
			return;
		}
		String caption = ResManager.loadKDString("%s维度属性设置", "AbstractTemplateProcessPlugin_6",
				"epm-emr-formplugin", new Object[] { rangeSign });
		showParam.setCaption(caption);
		showParam.getOpenStyle().setShowType(ShowType.Modal);
		showParam.setFormId("epbs_dimpropertysetting");
		Map<String, Object> params = new HashMap(16);
		params.put("KEY_MODEL_ID", this.getModelId());
		params.put("dimMaps", SerializationUtils.toJsonString(rangeDims));
		params.put("allPropertys", SerializationUtils.serializeToBase64(this.getAllPropertysCache()));
		List<Map<String, String>> f7Items = this.getF7itemsByDim(rangeDims, true);
		// An empty string is sent when no cached property items match the current dimensions.
		String propertyMapsCache = "";
		if (f7Items.size() > 0) {
			propertyMapsCache = SerializationUtils.toJsonString(f7Items);
		}

		params.put("propertyMaps", propertyMapsCache);
		showParam.setCustomParams(params);
		CloseCallBack closeCallBack = new CloseCallBack(this,
				isRow ? "CALLBACK_ROWPROPERTYSETTING" : "CALLBACK_COLPROPERTYSETTING");
		showParam.setCloseCallBack(closeCallBack);
		this.getView().showForm(showParam);
	}

	private List<Map<String, String>> getF7itemsByDim(List<Map<String, String>> curDims, boolean isExists) {
		List<Map<String, String>> curF7Items = new ArrayList(16);
		String areaCacheKey = this.getAreaCacheKey();
		String propertyMapsCache = (String) this.getPageCache().get(areaCacheKey);
		if (!StringUtils.isEmpty(propertyMapsCache)) {
			List<Map<String, String>> allF7Items = (List) SerializationUtils.fromJsonString(propertyMapsCache,
					List.class);
			curF7Items = this.filterF7itemsByDim(allF7Items, curDims, isExists);
		}

		return curF7Items;
	}

	public List<Map<String, String>> filterF7itemsByDim(List<Map<String, String>> allF7items,
			List<Map<String, String>> curDims, boolean isExists) {
		// Property items are matched to dimensions by comparing the item's dimnum with each
		// dimension's number. With isExists true, only items on the given dimensions are kept;
		// with false, only items on other dimensions.
		List<String> dimNums = (List) curDims.stream().map((dim) -> {
			return (String) dim.get("number");
		}).collect(Collectors.toList());
		List<Map<String, String>> curF7Items = new ArrayList(16);
		for (Map<String, String> f7Item : allF7items) {
			if (isExists && dimNums.contains(f7Item.get("dimnum"))) {
				curF7Items.add(f7Item);
				continue;
			}
			if (!isExists && !dimNums.contains(f7Item.get("dimnum"))) {
				curF7Items.add(f7Item);
			}
		}
		return curF7Items;
	}

	protected List<Map<String, String>> getRangeDim(boolean isRow) {
		List<Map<String, String>> result = new ArrayList(16);
		List<String> curDims = this.getRowColEntry(isRow);
		if (CollectionUtils.isEmpty(curDims)) {
			return result;
		} else {
			for (String curDim : curDims) {
				// Entries that are properties are skipped, and so are numbers that resolve to no
				// dimension, so the result may be shorter than the layout entry list.
				if (!this.isProperty(curDim)) {
					IDimension dimension = this.getTemplateMemberService()
							.getDimension((String) this.getNumberMap().get(curDim));
					if (null != dimension) {
						Map<String, String> map = new HashMap();
						map.put("id", dimension.getId() + "");
						map.put("name", dimension.getName());
						map.put("number", dimension.getNumber());
						map.put("entity", dimension.getMemberModel());
						map.put("seq", String.valueOf(dimension.getDSeq()));
						// The sign value is the same member model as the entity value.
						map.put("sign", dimension.getMemberModel());
						map.put("panel", "");
						result.add(map);
					}
				}
			}

			return result;
		}
	}

	protected boolean isEditDataArea() {
		return !"VIEW_DEFAULT".equals(this.getCurrentView());
	}

	protected void openAreaSetting(boolean isRela) {
		boolean selectArea = true;
		if (this.getTemplateType() == TemplateTypeEnum.FIX) {
			SpreadSelector selector = this.getSpreadSelector(this.getSpreadKey());
			// For a fixed template, a selection that already covers area settings opens them
			// through the spread JSON callback instead of starting a new area.
			if (selector != null && CollectionUtils.isNotEmpty(this.getMultiAreaSettingsBySelect())) {
				selectArea = false;
			}

			if (selectArea) {
				templateModel = this.getTemplateModel();
				// A new non-relation area needs a dimension layout first; relation areas skip this
				// check.
				if (!isRela && (templateModel == null || templateModel.getRowcolDims() == null
						|| templateModel.getRowcolDims().isEmpty())) {
					this.getView().showErrorNotification(
							ResManager.loadKDString("请先进行维度布局设置。", "AbstractTemplateProcessPlugin_7", "epm-emr-formplugin", new Object[0]));
				} else {
					if (this.checkCanNewArea(selector, this.getSheetManager().getAreaRanges(), isRela)) {
						this.selectArea(isRela);
					}
				}
			} else {
				this.setActiveDataArea(selector.getRect());
				this.getSpreadContainer().getSpreadJson("showAreaSetting");
			}
		}

	}

	public void openSeqSetting(SpreadSelector selector, List<IDataAreaSetting> multiAreaSettings) {
	}

	public String getSeqFormId() {
		return "epbs_template_seqsetting";
	}

	public void showAreaSetting(String spreadJson) {
		String dataArea = this.getActiveDataArea();
		if (StringUtils.isEmpty(dataArea)) {
			this.getView().showErrorNotification(
					ResManager.loadKDString("请选择区域进行设置。", "AbstractTemplateProcessPlugin_8", "epm-emr-formplugin", new Object[0]));
		} else {
			List<IDataAreaSetting> existingAreas = this.getSheetManager().getAreaRanges();
			IDataAreaSetting multiAreaSetting = this.getMultiAreaSetting();
			// 判断是否超出当前取数区域
			if (multiAreaSetting == null || !ExcelUtils.isOverlap(dataArea, multiAreaSetting.getAreaRange())) {
				List<IDataAreaSetting> overlapAreas = TemplateProcessHelper.getListOverlapAreaRange(dataArea,
						existingAreas);
				if (CollectionUtils.isEmpty(overlapAreas)) {
					String message = TemplateAreaManagerHelper.setDataAreaBeforeCheck(dataArea, existingAreas);
					if (StringUtils.isNotEmpty(message)) {
						this.getView().showErrorNotification(message);
						return;
					}

					multiAreaSetting = this.defaultMultiAreaSetting(dataArea, getTemplateModel());
				} else {
					multiAreaSetting = (IDataAreaSetting) overlapAreas.get(0);
				}
			}

			if (multiAreaSetting != null) {
				boolean isDefaultView = "VIEW_DEFAULT".equals(this.getCurrentView());
				// In the default view the page first switches to an edit view, using the relation
				// variant when a business model id is set.
				if (isDefaultView) {
					this.switchView(IDUtils.isNotNull(this.getCurrentBizModelId()) ? "VIEW_EDITAREA_REL"
							: "VIEW_EDITAREA");
				}

				String areaRange = multiAreaSetting.getAreaRange();
				this.getModel().setValue("currentsheet", this.getActiveSheet().getSheetName());
				this.setActiveDataArea(areaRange);
				this.loadDataAreaComboItems(existingAreas, areaRange, true);
				this.showAreaSetting(spreadJson, multiAreaSetting, true);
			}
		}
	}

	protected void showAreaSetting(String spreadJson, IDataAreaSetting multiAreaSetting, boolean isFix) {
		if (multiAreaSetting != null) {
			String areaRange = multiAreaSetting.getAreaRange();
			this.setActiveDataArea(areaRange);
			if (multiAreaSetting.getRelationAreaInfo() != null) {
				this.setCurrentBizModel(this.getTemplateMemberService()
						.getBizModelId(multiAreaSetting.getRelationAreaInfo().getRelationModel()));
			} else {
				this.setCurrentBizModel(this.getBizModelId());
			}

			this.switchView(this.isRelation() ? "VIEW_EDITAREA_REL" : "VIEW_EDITAREA");
			this.getView().setVisible(isFix, new String[] { "dataareas" });
			this.getView().setVisible(!isFix, new String[] { "firstgrid" });
			this.initRowColDimsPanel(multiAreaSetting);
			if (isFix && StringUtils.isNotEmpty(spreadJson)) {
				JSONObject jsonObject = DataAndJsonTranslator.fromSpreadJson(spreadJson);
				JSONObject selectedSheet = DataAndJsonTranslator.getSelectedSheet(jsonObject);
				if (selectedSheet != null) {
					Integer rowCount = selectedSheet.getInteger("rowCount");
					if (rowCount == null) {
						// Sheets whose JSON omits the row or column count fall back to the
						// translator defaults, so the side spreads always get a size.
						rowCount = DataAndJsonTranslator.DEFAULT_ROWCOUNT;
					}

					Integer columnCount = selectedSheet.getInteger("columnCount");
					if (columnCount == null) {
						columnCount = DataAndJsonTranslator.DEFAULT_COLUMNCOUNT;
					}

					Integer leftCellIndex = selectedSheet.getInteger("leftCellIndex");
					Integer topCellIndex = selectedSheet.getInteger("topCellIndex");
					// The row spread has as many rows as the main sheet and one column per row
					// header; the column spread mirrors this with the sheet's column count.
					CellArea rowSpreadArea = new CellArea(0, 0, rowCount,
							multiAreaSetting.getRowHeaders().size());
					// A relation area always gets a two-row column spread to match the two header
					// rows written in fillRowColSpreads; otherwise there is one row per column
					// header.
					CellArea colSpreadArea = new CellArea(0, 0,
							this.isRelation() ? 2 : multiAreaSetting.getColHeaders().size(), columnCount);
					this.cacheRowColSpreadArea(rowSpreadArea, colSpreadArea);
					this.getRowSpreadContainer()
							.rebuildSpread(DataAndJsonTranslator.getEmptySpreadJson(rowSpreadArea.getRc(),
									rowSpreadArea.getCc(), 0, topCellIndex == null ? 0 : topCellIndex));
					this.getColSpreadContainer()
							.rebuildSpread(DataAndJsonTranslator.getEmptySpreadJson(colSpreadArea.getRc(),
									colSpreadArea.getCc(), leftCellIndex == null ? 0 : leftCellIndex, 0));
					this.initRowHeightsAndColWidths(selectedSheet);
					this.defaultRowColSpreads(this.getRowSpreadContainer());
					this.defaultRowColSpreads(this.getColSpreadContainer());
					SpreadEasyInvoker invoker = new SpreadEasyInvoker(this.getClientViewProxy(), this.getRowSpreadKey());
					invoker.setWorksheetOptions(SpreadProperties.SetWorkSheetOptions.CLIPBOARDOPTIONS.k(), 1);
					invoker.setWorksheetOptions("colHeaderAutoText", "blank");
					invoker = new SpreadEasyInvoker(this.getClientViewProxy(), this.getColSpreadKey());
					invoker.setWorksheetOptions(SpreadProperties.SetWorkSheetOptions.CLIPBOARDOPTIONS.k(), 1);
					invoker.setWorksheetOptions("rowHeaderAutoText", "blank");
					MarkSpecialCellHelper.markSpecialCells(new SpreadEasyInvoker(this.getClientViewProxy(), this.getSpreadKey()),
							multiAreaSetting, true);
					this.refreshRowColSpreads(multiAreaSetting);
				}
			} else {
				this.getModel().setValue("firstgrid", multiAreaSetting.getAreaRangeStart());
			}

			this.getSpreadContainer().closeToolbar();
			this.getSpreadContainer().setSelections(new CellArea(areaRange));
			// The switchArea flag is cleared after one use, so the spread JSON is requested again
			// only once for each area switch.
			if ("true".equals(this.getPageCache().get("switchArea"))) {
				this.getSpreadContainer().getSpreadJson("showAreaSetting");
				this.getPageCache().remove("switchArea");
			}

		}
	}
	private void syncSpreads(boolean sync) {
		// The row spread is synchronised with the first and third options and the column spread
		// with the second and fourth, with the fifth shared by both.
		this.getSpreadContainer().syncSpreads(Lists.newArrayList(new String[] { this.getRowSpreadKey() }),
				SyncSpreadOption.getOptions(true, false, true, false, true), sync);
		this.getSpreadContainer().syncSpreads(Lists.newArrayList(new String[] { this.getColSpreadKey() }),
				SyncSpreadOption.getOptions(false, true, false, true, true), sync);
	}

	protected void cacheRowColSpreadArea(CellArea rowSpreadArea, CellArea colSpreadArea) {
		// A null area is stored as null so that getRowColSpreadArea returns null for it rather
		// than a stale value.
		this.getPageCache().put("rowSpreadArea", rowSpreadArea == null ? null : toByteSerialized(rowSpreadArea));
		this.getPageCache().put("colSpreadArea", colSpreadArea == null ? null : toByteSerialized(colSpreadArea));
	}

	protected CellArea[] getRowColSpreadArea() {
		CellArea[] cellAreas = new CellArea[2];
		String strRow = (String) this.getPageCache().get("rowSpreadArea");
		String strCol = (String) this.getPageCache().get("colSpreadArea");
		// Index 0 is the row spread area and index 1 the column spread area; a missing cache entry
		// yields null at that index.
		cellAreas[0] = StringUtils.isNotEmpty(strRow) ? (CellArea) deSerializedBytes(strRow) : null;
		cellAreas[1] = StringUtils.isNotEmpty(strCol) ? (CellArea) deSerializedBytes(strCol) : null;
		return cellAreas;
	}

	private void initRowHeightsAndColWidths(JSONObject selectedSheet) {
		if (selectedSheet == null) {
			return;
		}
		JSONObject sheetDefaults = selectedSheet.getJSONObject("defaults");
		JSONArray sheetRows = selectedSheet.getJSONArray("rows");
		JSONArray sheetCols = selectedSheet.getJSONArray("columns");
		int rowHeight;
		int colWidth;
		if (sheetDefaults != null) {
			rowHeight = sheetDefaults.getIntValue("rowHeight");
			colWidth = sheetDefaults.getIntValue("colWidth");
			this.getRowSpreadContainer().setSheetDefaults(rowHeight, colWidth, 0);
			this.getColSpreadContainer().setSheetDefaults(rowHeight, colWidth, 0);
		}
		// Rows are grouped by their explicit size so that each distinct height takes one call; for
		// example, sizes 20, 20 and 30 on rows 0 to 2 give two calls, (0, 1) at 20 and (2) at 30.
		// Rows without a size keep the sheet default.
		if (sheetRows != null) {
			// 此map的key为行高，value为该行高对应的所有行号
			Map<Integer, List<Integer>> rowHeights = new HashMap<>(16);
			for (int i = 0; i < sheetRows.size(); i++) {
				if (sheetRows.get(i) instanceof JSONObject) {
					Integer size = ((JSONObject) sheetRows.get(i)).getInteger("size");
					if (size != null) {
						List<Integer> indexes = rowHeights.computeIfAbsent(size, f -> new ArrayList<>());
						indexes.add(i);
					}
				}
			}
			rowHeights.forEach((k, v) -> {
				this.getRowSpreadContainer().setRowsHeight(v, k);
			});

		}
		// Columns are grouped by width the same way as rows, one call for each distinct width.
		if (sheetCols != null) {
			// 此map的key为列宽，value为该列宽对应的所有列号
			Map<Integer, List<Integer>> colWidths = new HashMap<>(16);
			for (int i = 0; i < sheetCols.size(); i++) {
				if (sheetCols.get(i) instanceof JSONObject) {
					Integer size = ((JSONObject) sheetCols.get(i)).getInteger("size");
					if (size != null) {
						List<Integer> indexes = colWidths.computeIfAbsent(size, f -> new ArrayList<>());
						indexes.add(i);
					}
				}
			}
			colWidths.forEach((k, v) -> {
				this.getColSpreadContainer().setColumnsWidth(v, k);
			});
		}
	}

	protected void initRowColDimsPanel(IDataAreaSetting multiAreaSetting) {
		this.initAreaDimProperty(multiAreaSetting);
		this.initDimsPanel(true);
	}

	protected void initAreaDimProperty(IDataAreaSetting ae) {
		String area = this.getAreaCacheKey();
		// The property cache is built only once per area key; clearDimsPanelCache removes it so it
		// can be rebuilt.
		if (!StringUtils.isNotEmpty((String) this.getPageCache().get(area)) && ae != null) {
			List<Map<String, String>> selectPropertyItems = Lists.newArrayList();
			this.initDimPropertyCache("coldimpanel", ae.getColHeaders(), selectPropertyItems);
			this.initDimPropertyCache("rowdimpanel", ae.getRowHeaders(), selectPropertyItems);
			this.getPageCache().put(area, SerializationUtils.toJsonString(selectPropertyItems));
		}
	}

	protected void initDimPropertyCache(String panelSign, List<IHeaderInfo> rowColHeaders,
			List<Map<String, String>> selectPropertyItems) {
		rowColHeaders.stream().filter((e) -> {
			return "Property".equals(e.getType());
		}).forEach((e) -> {
			String propertyNumber = e.getNumber();
			PropertyEntry property = this.getPropertyByNumber(propertyNumber);
			if (property != null) {
				String dimNumber = property.getRefDimNumber();
				IDimension dimension = this.getDimByNumber(dimNumber);
				if (dimension != null) {
					Map<String, String> map = this.buildDimPropertyItemMap(panelSign, dimension, property);
					if (map != null) {
						selectPropertyItems.add(map);
						this.getDynamicPageHelper().putDimProperty((String) map.get("sign"), map);
					}

				}
			}
		});
	}

	protected Map<String, String> buildDimPropertyItemMap(String panelSign, IDimension dimension,
			PropertyEntry property) {
		String propertySign = this.getPropertySign(property.getNumber(), property.getRefDimNumber());
		Map<String, String> map = new HashMap(10);
		map.put("id", String.valueOf(property.getId()));
		map.put("name", property.getName());
		map.put("number", property.getNumber());
		// The key joins the dimension id and the property id with '#', for example 5#12.
		map.put("key", String.join("#", String.valueOf(dimension.getId()), String.valueOf(property.getId())));
		map.put("dseq", String.valueOf(property.getDseq()));
		map.put("dimid", String.valueOf(dimension.getId()));
		map.put("dimname", dimension.getName());
		map.put("dimnum", dimension.getNumber());
		map.put("sign", propertySign);
		return map;
	}

	/**
	 * Clears the dynamic panel points together with the cached property items and the row, column
	 * and view entries, so the next initAreaDimProperty starts over.
	 */
	protected void clearDimsPanelCache() {
		this.getDynamicPageHelper().cleanAllPoint();
		this.getPageCache().remove(this.getAreaCacheKey());
		this.getPageCache().remove("row");
		this.getPageCache().remove("col");
		this.getPageCache().remove("view");
	}

	protected void refreshRowColSpreads(IDataAreaSetting multiAreaSetting) {
		this.setCellF7Style(multiAreaSetting);
		this.fillRowColSpreads(multiAreaSetting);
	}

	protected void fillRowColSpreads(IDataAreaSetting multiAreaSetting) {
		if (multiAreaSetting != null) {
			this.refreshHeaderDisplays(multiAreaSetting);
			CellArea cellArea = new CellArea(multiAreaSetting.getAreaRange());
			int rowStart = cellArea.getR();
			int colStart = cellArea.getC();
			List<IHeaderInfo> rowHeaders = multiAreaSetting.getRowHeaders();
			List<IHeaderInfo> colHeaders = multiAreaSetting.getColHeaders();
			List<ICell> cells = new LinkedList();
			int j;
			int i;
			for (i = 0; i < rowHeaders.size(); ++i) {
				IHeaderInfo headerInfo = rowHeaders.get(i);
				// Each row header gets its own column in the row spread; its name sits one row
				// above the area start, and its members run downward from rowStart, so a member at
				// index j lands on row rowStart + j.
				cells.add(new OneCell(rowStart - 1, i, headerInfo.getName()));
				List<IHeaderObject> headerObjects = headerInfo.getHeaderObjects();
				if (headerObjects != null && !headerObjects.isEmpty()) {
					for (j = 0; j < headerObjects.size(); ++j) {
						IHeaderObject headerObject = (IHeaderObject) headerObjects.get(j);
						if (headerObject != null) {
							// Null header objects are skipped but still use up their index, so
							// later members keep their row positions.
							cells.add(new OneCell(rowStart + j, i, headerObject.getName()));
						}
					}
				}
			}

			if (!cells.isEmpty()) {
				this.getRowSpreadContainer().updateCellValue2(cells);
				// The row spread is written and the list cleared before the column headers are
				// collected, so the same list carries only column cells into the second update.
				cells.clear();
			}

			if (multiAreaSetting.isRelation()) {
				// 关联表的显示推荐是：第一行是基准表 第二行是关联表的名字
				for (i = 0; i < colHeaders.size(); ++i) {
					IHeaderInfo headerInfo = colHeaders.get(i);
					// Relation layout uses two fixed rows: row 0 takes the header name, row 1 the
					// name of the second header object, both shifted by the area's start column.
					cells.add(new OneCell(0, colStart + i, headerInfo.getName()));
					// Each relation column header must hold at least two header objects, since the
					// second one is read unconditionally; a shorter list throws
					// IndexOutOfBoundsException.
					IHeaderObject ho = headerInfo.getHeaderObjects().get(1);
					if (ho != null) {
						cells.add(new OneCell(1, colStart + i, ho.getName()));
					}
				}
			} else {
				for (i = 0; i < colHeaders.size(); ++i) {
					IHeaderInfo headerInfo = colHeaders.get(i);
					// Each column header gets its own row in the column spread; its name goes one
					// column left of the area start, and its members run rightward from colStart.
					cells.add(new OneCell(i, colStart - 1, headerInfo.getName()));
					List<IHeaderObject> headerObjects = headerInfo.getHeaderObjects();
					if (headerObjects != null && !headerObjects.isEmpty()) {
						for (j = 0; j < headerObjects.size(); ++j) {
							IHeaderObject headerObject = (IHeaderObject) headerObjects.get(j);
							if (headerObject != null) {
								cells.add(new OneCell(i, colStart + j, headerObject.getName()));
							}
						}
					}
				}
			}

			if (!cells.isEmpty()) {
				this.getColSpreadContainer().updateCellValue2(cells);
			}

		}
	}


}
