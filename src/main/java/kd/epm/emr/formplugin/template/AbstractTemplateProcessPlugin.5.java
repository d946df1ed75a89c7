package kd.epm.emr.formplugin.template;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IPageCache;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.util.StringUtils;
import kd.epm.emr.business.template.TemplateInfo;
import kd.epm.emr.business.template.arearangedim.IRowColDimensionEntry;
import kd.epm.emr.business.template.areasetting.IDataAreaSetting;
import kd.epm.emr.business.template.dimension.DefaultDimension;
import kd.epm.emr.business.template.dimension.RowColDimMember;
import kd.epm.emr.business.template.pagedim.DefaultPageDimensionEntry;
import kd.epm.emr.business.template.pagedim.IPageDimensionEntry;
import kd.epm.emr.business.template.quote.QuoteTypeEnum;
import kd.epm.emr.business.template.relation.RelationAreaInfo;
import kd.epm.emr.common.spread.command.rangedefined.CellArea;
import kd.epm.emr.common.spread.command.rangedefined.OneCell;
import kd.epm.emr.common.spread.domain.view.SpreadSelector;
import kd.epm.emr.common.spread.model.IDimMember;
import kd.epm.emr.common.template.EmrDefaultDimMember;
import kd.epm.emr.formplugin.spread.SpreadEasyInvoker;
import kd.epm.emr.formplugin.template.helper.MarkSpecialCellHelper;
import kd.epm.emr.formplugin.template.helper.TemplateProcessHelper;
import kd.epm.epbs.common.enums.RangeEnum;
import kd.epm.epbs.common.model.IDimensionMember;
import kd.epm.epbs.common.model.PropertyEntry;
import kd.epm.epbs.common.model.bean.relation.FieldBean;
import kd.epm.epbs.common.model.bean.relation.RelationModelBean;
import kd.epm.epbs.common.util.IDUtils;
import kd.epm.epbs.common.util.MapInitHelper;
import kd.epm.epbs.formplugin.ICommunicateBtwForm;
import kd.epm.epbs.formplugin.model.memberf7.bean.EpbsSelectedMember;
import kd.epm.epbs.formplugin.model.memberf7.bean.MultiF7Result;
import kd.epm.epbs.formplugin.pageinteraction.MainPage;

import org.apache.commons.collections4.CollectionUtils;

public abstract class AbstractTemplateProcessPlugin<T extends TemplateInfo> extends AbstractTemplateBasePlugin<T>
		implements BeforeF7SelectListener, AfterF7SelectListener, 
		ITemplateOpenPage, ITemplateDynamicPage, ICommunicateBtwForm,MainPage{

 
	private Map<String, String> nameMap = null;
	private Map<String, String> numberMap = null;

 
	protected void spreadF7ClickCallBack_Rela(ClosedCallBackEvent evt) {
		if (evt.getReturnData() instanceof MultiF7Result) {
	 
			MultiF7Result result = (MultiF7Result) evt.getReturnData();
			String fieldNumber = getSpreadF7SelectDimNumber();
			IDataAreaSetting areaSetting = getMultiAreaSetting();
			RelationAreaInfo ri = areaSetting.getRelationAreaInfo();
			// Nothing is stored when the field number is empty, the area has no relation info, or
			// the field is not in the relation field map.
			if (StringUtils.isNotEmpty(fieldNumber) && ri != null) {
				if(!this.getRelaFieldMap().containsKey(fieldNumber)){
					return;
				}
				FieldBean fb = this.getRelaFieldMap().get(fieldNumber);
				IPageDimensionEntry pe = new DefaultPageDimensionEntry();
				pe.setDimension(new DefaultDimension(Long.valueOf(fb.getDimension().getId()), fb.getDimension().getName(),fb.getDimension().getNumber()));
				pe.setViewId(result.getViewId());
				pe.setViewNumber(result.getViewNumber());
				List<EpbsSelectedMember> selectedMembers = result.getSelectedMemberList();
				for(EpbsSelectedMember m:selectedMembers){
					pe.getMembers().add(new EmrDefaultDimMember(m.getId(),m.getName(),m.getNumber(),m.getScope(),
							Long.valueOf(m.getViewId()),m.getViewNumber(),m.getParentNumber()));
				}
				// This replaces any earlier scope for the field, so a new selection overrides the
				// previous members instead of adding to them.
				ri.getMemberScopes().put(fieldNumber, pe);
				this.setDataChanged(true);
				cacheSheetManager();
				SpreadSelector s = this.getSpreadF7Selector();
				// The scope is saved even with no selector; only the displayed cell text is
				// skipped.
				if (s != null) {
					this.getColSpreadContainer().updateCellValue2(Collections.singletonList(new OneCell(s.getStartRow(), s.getStartCol(), result.toString())));
				}
			}
		}
	}

	protected void setCurrentBizModel(Long id) {
		this.getModel().setValue("currentbizmodel", id);
	}

	protected DynamicObject getCurrentBizModel() {
		return (DynamicObject) this.getModel().getValue("currentbizmodel");
	}

	protected Long getCurrentBizModelId() {
		return (Long) this.getModel().getValue("currentbizmodel_id");
	}

	/**
	 * 
	 * @return 获取业务模型或者关系模型所属的业务域
	 */
	protected Long getBizDomainId() {
		Long bizDomainId = null;
		// Without a business model, the domain comes from the first area whose relation model
		// resolves. If none resolves, the result is null.
		if (!IDUtils.isNotNull(getTemplateModel().getBizModelId())) {
			 
			for (IDataAreaSetting areaSetting : getSheetManager().getAreaRanges()) {
				if (areaSetting.getRelationAreaInfo() != null) {
					RelationModelBean rmb = getTemplateMemberService()
							.getRelationModel(areaSetting.getRelationAreaInfo().getRelationModel());
					if (rmb != null) {
						bizDomainId = rmb.getBizModelDomainId();
						break;
					}
				}

			}
		} else {
			bizDomainId = getTemplateMemberService().getBizModel(getTemplateModel().getBizModelId()).getBizModelDomainId();
		}
		return bizDomainId;
	}
 

	protected boolean isRelation() {
		DynamicObject bizModel = this.getCurrentBizModel();
		// Type "2" marks the current business model as a relation model.
		return bizModel != null && "2".equals(bizModel.getString("type"));
	}
 

	protected void colFieldsSettingCallBak(ClosedCallBackEvent closedCallBackEvent) {
		Object backData = closedCallBackEvent.getReturnData();
		if (backData instanceof ListSelectedRowCollection) {
			ListSelectedRowCollection col = (ListSelectedRowCollection) backData;
			Map<String, String> numberMap = this.getNumberMap();
			Map<String, String> nameMap = this.getNameMap();
			List<String> newEntries = new ArrayList<String>();
			for (ListSelectedRow e : col) {
				String cacheKey = this.getItemCacheKey(e.getNumber(), QuoteTypeEnum.FIELD);
				newEntries.add(cacheKey);
				numberMap.put(cacheKey,e.getNumber());
				nameMap.put(this.getItemCacheKey(e.getName(),QuoteTypeEnum.FIELD), e.getName());
			}
		 
			int colCount = new CellArea(this.getMultiAreaSetting().getAreaRange()).getCc();
			//控制数量
			if (newEntries.size() > colCount) {
				getView().showTipNotification(ResManager.loadKDString("设置的字段数量应小于数据区域列数，请减少选择的字段或扩大数据区域列。", "AbstractTemplateProcessPlugin_10", "epm-emr-formplugin", new Object[0]));
				return;
			}
			List<String> oldEntries = this.getRelationEntry();
			// These three cache writes and initDimsPanel run even when the selection is unchanged;
			// only the repaint, marking and panel sync depend on isChange.
			this.getPageCache().put("map", SerializationUtils.toJsonString(nameMap));
			this.getPageCache().put("cache_all_number", SerializationUtils.toJsonString(numberMap));
			this.getPageCache().put("col", SerializationUtils.toJsonString(newEntries));
			this.initDimsPanel(true);
			// Order is ignored here: a reordered selection of the same fields counts as unchanged.
			// Duplicates can also hide a change, since equal sizes plus containsAll still hold
			// when one field replaces another that was listed twice.
			boolean isChange = (newEntries.size() != oldEntries.size()) || !newEntries.containsAll(oldEntries);
			if (isChange) {
				this.needRepaint();
				 
				MarkSpecialCellHelper.markSpecialCells(new SpreadEasyInvoker(this.getClientViewProxy(),this.getSpreadKey()),this.getMultiAreaSetting(),false);
				
				syncSettingFromPanel();
			}
		}
	}

	/**
	 * 属性的设置
	 */
	protected void propertySettingCallBack(ClosedCallBackEvent closedCallBackEvent, boolean isRow) {
		if(closedCallBackEvent.getReturnData() == null) {
			return;
		}
		if (closedCallBackEvent.getReturnData() instanceof Map) {
			Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
		 
			@SuppressWarnings("unchecked")
			List<Map<String, String>> selectedPropItems = (List<Map<String, String>>) returnData.get("f7items");
			@SuppressWarnings("unchecked")
			List<Map<String, String>> dimsWithProps = (List<Map<String, String>>)returnData.get("dims");
			IDataAreaSetting areaSetting = this.getMultiAreaSetting();
			//控制行列头的数量
			if(areaSetting.hasFloat(isRow)) {
				List<String> dimNumbers = isRow ? areaSetting.getRowdims() : areaSetting.getColdims();
				int[] reservedRowColSize = TemplateProcessHelper.getReservedHeaderSize(areaSetting);
				// The header size needed is the new property count plus the dimensions already on
				// that axis. For example, 2 row dimensions and 3 properties need 5 reserved row
				// header positions; reservedRowColSize[0] holds the row limit and [1] the column
				// limit.
				int checkHeaderSize = selectedPropItems.size() + dimNumbers.size();
				if(isRow && checkHeaderSize > reservedRowColSize[0]) {
					this.getView().showErrorNotification(ResManager.loadKDString("行头位置未预留足够，不能添加新属性。", "AbstractTemplateProcessPlugin_11", "epm-emr-formplugin", new Object[0]));
					return;
				}
				if(!isRow && checkHeaderSize > reservedRowColSize[1]) {
					this.getView().showErrorNotification(ResManager.loadKDString("列头位置未预留足够，不能添加新属性。", "AbstractTemplateProcessPlugin_12", "epm-emr-formplugin", new Object[0]));
					return;
				}
			}
			 
			String areaCacheKey = this.getAreaCacheKey();
			// The change check runs before the cache is rewritten, so it compares against the
			// earlier state, which is read from the parent view's page cache.
			Boolean isChange = this.checkPropertyChange(areaCacheKey, selectedPropItems, dimsWithProps);
			if (isChange) {
				this.needRepaint();
			}
			// The presized list is replaced on the next line; the result of getF7itemsByDim must
			// be modifiable because the selected items are appended to it.
			List<Map<String, String>> allF7items = new ArrayList<Map<String, String>>(16);
			allF7items = this.getF7itemsByDim(dimsWithProps, false);
			allF7items.addAll(selectedPropItems);
			List<String> rowcolList = this.getRowColEntry(isRow);
			
			//移除已失效的属性维度项
			removeProperty2RowcolList(allF7items, rowcolList, isRow);
			
			if (allF7items != null && allF7items.size() > 0) {
				String f7dimPropertyJson = SerializationUtils.toJsonString(allF7items);
				this.getPageCache().put(areaCacheKey, f7dimPropertyJson);
				
				Map<String, String> numberMap = this.getNumberMap();
				Map<String, String> nameMap = this.getNameMap();
				for(Map<String, String> f7item: allF7items) {
					addSelProperty2RowcolList(rowcolList, numberMap, nameMap, f7item);
				}
				
				this.getPageCache().put("map", SerializationUtils.toJsonString(nameMap));
				this.getPageCache().put("cache_all_number", SerializationUtils.toJsonString(numberMap));
			}
			else {
				// With no items left, the area key is removed rather than stored as an empty list,
				// so a later change check reads it as empty.
				this.getPageCache().remove(areaCacheKey);
			}
			
			
			this.getPageCache().put(isRow ? "row" : "col", SerializationUtils.toJsonString(rowcolList));
			this.initDimsPanel(true);
			if (isChange) {
				MarkSpecialCellHelper.markSpecialCells(new SpreadEasyInvoker(this.getClientViewProxy(),this.getSpreadKey()),areaSetting,false);
				syncSettingFromPanel();
			}
		}	
	}
	
	private void addSelProperty2RowcolList(List<String> rowcolList, Map<String, String> numberMap,
			Map<String, String> nameMap, Map<String, String> f7item) {
		// Any null argument makes this a no-op.
		if(rowcolList == null || numberMap == null || nameMap == null || f7item == null)
		{
			return;
		}
		
		String f7itmNumber = f7item.get("number");
		String dimNum = f7item.get("dimnum");
		
		String sign = getPropertySign(f7itmNumber, dimNum);
		PropertyEntry propertyEntry = getPropertyByNumber(f7itmNumber);
		// The sign and both map lookups are computed first, but nothing is written until the
		// property is known and carries a dimension number, so an unknown number leaves the maps
		// and the list untouched.
		if(propertyEntry == null || dimNum == null)
		{
			return;
		}
		
		numberMap.put(sign,propertyEntry.getNumber());
		nameMap.put(sign, propertyEntry.getName());
		if(!rowcolList.contains(sign)) {
			// The new property goes after the last matching entry, which is either its own
			// dimension or a property already referring to that dimension, so properties of one
			// dimension stay grouped behind it in selection order. If neither is in the list,
			// addIndex stays -1 and the property is not added at all.
			int addIndex = -1;
			for(int i = 0; i< rowcolList.size(); i++) {
				String rowcol = rowcolList.get(i);
				if(rowcol == null) {
					continue;
				}
				
				String rowcolNumber = numberMap.get(rowcol);
				PropertyEntry propertyEntryRow = getPropertyByNumber(rowcolNumber);
				
				//如果是维度,找到当前属性对应的维度
				if(!isProperty(rowcol) && dimNum.equals(rowcolNumber)) {
					addIndex = i+1;
				}
				//如果是属性,找到引用同一维度的属性
				else if(isProperty(rowcol)
						&& propertyEntryRow != null && dimNum.equals(propertyEntryRow.getRefDimNumber())) {
					addIndex = i+1;
				}
			}
			
			if(addIndex > -1) {
				rowcolList.add(addIndex, sign);
				this.getDynamicPageHelper().putDimProperty(sign, f7item);
			}
		}
	}

	private void removeProperty2RowcolList(List<Map<String, String>> allF7items, List<String> rowcolList, boolean isRow) {
		if(allF7items == null || rowcolList == null) {
			return;
		}
		
		List<Map<String, String>> rangeDims = getRangeDim(isRow);
		List<Map<String, String>> selF7Items = this.getF7itemsByDim(rangeDims, true);
		Set<String> removePropertySigns = new HashSet<>(16);
		
		Set<String> allF7itemNumbers = allF7items.stream().map(e -> e.get("number")).collect(Collectors.toSet());
		
		for(Map<String, String> selF7Item : selF7Items) {
			if(!allF7itemNumbers.contains(selF7Item.get("number"))) {
				removePropertySigns.add(getPropertySign(selF7Item.get("number")
						, selF7Item.get("dimnum")));
			}
		}
		
		// Only entries that are properties are removed, so a dimension entry whose sign happens to
		// match a removed property sign stays in the list.
		rowcolList.removeIf(e -> isProperty(e) && removePropertySigns.contains(e));
		
		removePropertySigns.forEach(e -> this.getDynamicPageHelper().removeDimProperty(e));
	}
	
	private Boolean checkPropertyChange(String areaCacheKey, List<Map<String, String>> returnF7items, List<Map<String, String>> dims) {
		Boolean result =  false;
		IPageCache parentPageCache = (IPageCache)this.getView().getParentView().getService(IPageCache.class);
		String oldDimPropertyJson = parentPageCache.get(areaCacheKey);
	 
		// A missing old value compares as an empty string, so any new selection, even an empty
		// list serialised as "[]", counts as a change.
		String dimPropertyJson = oldDimPropertyJson == null ? "" : oldDimPropertyJson;
		if(!StringUtils.isEmpty(oldDimPropertyJson)) {
			List<Map<String, String>> allF7Items = (List<Map<String, String>>)SerializationUtils.fromJsonString(oldDimPropertyJson, List.class);
			// Old items are first narrowed to the dimensions just returned, so properties of other
			// dimensions in the same area do not register as a change.
			List<Map<String, String>> curF7Items = this.filterF7itemsByDim(allF7Items, dims, true);
			dimPropertyJson = SerializationUtils.toJsonString(curF7Items);
	 
		}
		String curDimPropertyJson = SerializationUtils.toJsonString(returnF7items);
		// The comparison is on the serialised JSON text, ignoring case, so the same items in a
		// different order count as a change.
		if(!curDimPropertyJson.equalsIgnoreCase(dimPropertyJson)) {
			result =  true;
		}
		return result;
	}
	
	@SuppressWarnings("unchecked")
	protected void handleCellF7ReturnValues(ClosedCallBackEvent closedCallBackEvent) {
		if(closedCallBackEvent.getReturnData() == null) {
			return;
 
		}
		// Any action id other than "rowCellF7" is handled as a column cell.
		boolean isRow = "rowCellF7".equals(closedCallBackEvent.getActionId());
 
		Object result = closedCallBackEvent.getReturnData();
		
		// All three return shapes are normalised to a ListSelectedRowCollection. A Map contributes
		// only its "result" entry, which is handled only if it is already such a collection; any
		// other value is silently dropped.
		if(result instanceof DynamicObject) {
			ListSelectedRowCollection rows = new ListSelectedRowCollection();
			ListSelectedRow row = new ListSelectedRow();
			row.setPrimaryKeyValue(((DynamicObject)result).get("id"));
			row.setNumber(((DynamicObject)result).getString("number"));
			row.setName(((DynamicObject)result).getString("name"));
			rows.add(row);
			result = rows;
		}
		else if(result instanceof Map) {
			result = ((Map<String, Object>)result).get("result");
		}
		else if(result instanceof MultiF7Result) {
			List<EpbsSelectedMember> members = ((MultiF7Result)result).getSelectedMemberList();
			ListSelectedRowCollection rows = new ListSelectedRowCollection();
			
			// Null or empty members produce an empty collection, which later clears the cell.
			if(CollectionUtils.isNotEmpty(members)) {
				members.forEach(e -> {
					ListSelectedRow row1 = new ListSelectedRow(e.getId());
					row1.setName(e.getName());
					row1.setNumber(e.getNumber());
					row1.setDataMap(MapInitHelper.ofMap(
							"type", e.getType(),
							"view", Long.valueOf(e.getViewId()),
							"parentnum", e.getParentNumber()
					));
					rows.add(row1);
				});
			}
			result = rows;
		}
		// The selector must be set here; unlike the relation callback, it is not checked for null.
		SpreadSelector selector = this.getSpreadF7Selector();
		int startRow = selector.getStartRow();
		int startCol = selector.getStartCol();
		if(result instanceof ListSelectedRowCollection) {
			this.handelCellF7ReturnValues_fixMembers(startRow, startCol, (ListSelectedRowCollection) result, isRow);
		}
	}
	
	protected void handelCellF7ReturnValues_fixMembers(int startRow, int startCol, ListSelectedRowCollection result, boolean isRow) {
		List<IDimensionMember> members = new ArrayList<IDimensionMember>(16);
		
		// A null or empty selection clears both the template model and the cell value at that
		// position.
		if (result == null || result.size() == 0) {
			this.updateTemplateModel_fix(startRow, startCol, null, isRow);
			this.setSpreadF7CellValue(startRow, startCol, null, isRow);
		} else {
			for (int i = 0; i < result.size(); i++) {
				ListSelectedRow row = result.get(i);
				EmrDefaultDimMember dfMember = new EmrDefaultDimMember(
						IDUtils.toLong(row.getPrimaryKeyValue()), 
						row.getName(), row.getNumber(), 
						RangeEnum.ONLY.getIndex());
				String type = null != row.getDataMap() ? (String) row.getDataMap().get("type") : null;
				String parentNum = null != row.getDataMap() ? (String) row.getDataMap().get("parentnum") : null;
				Long viewId = null != row.getDataMap() ?  IDUtils.toLong(row.getDataMap().get("view")): null ;
				// Empty type or parent number strings are stored as null, so blank and missing
				// values are treated alike.
				dfMember.setType(StringUtils.isNotEmpty(type)? type : null);
				dfMember.setParentNum(StringUtils.isNotEmpty(parentNum)? parentNum : null);
				dfMember.setViewId(viewId);
				dfMember.setViewNumber(getViewNumber(viewId));
				
				members.add(dfMember);
			}
			List<IDimMember> updatedMembers = this.updateTemplateModel_fix(startRow, startCol, members, isRow);
			
			// Names follow the members returned by updateTemplateModel_fix, not the input list;
			// null entries keep their position as null names.
			List<Object> names = new ArrayList<Object>(updatedMembers.size());
			updatedMembers.forEach(e -> names.add(e != null ? e.getName() : null));
			
			this.setSpreadF7CellValue(startRow, startCol,names, isRow);
		}
		
	}
	
	//查询维度属性信息
	protected Map<Long, String> queryProInfo(Set<Long> ids) {
		// This default reports no property info; subclasses supply the lookup.
		return Collections.emptyMap();
	}
	
	//取显示的维度成员过滤后信息
	protected String getMembShowInfo(String dimNumber, RowColDimMember emrRowColDimMember) {
		if(StringUtils.isNotEmpty(dimNumber) && emrRowColDimMember != null) {
			return TemplateProcessHelper.getMemberShowInfo(getModelId(), dimNumber, emrRowColDimMember.getMembers());
		}
		return  "";
	}

	protected String getMembShowInfo(String dimNumber, IRowColDimensionEntry dimensionEntry) {
		RowColDimMember member = null;
		if(dimensionEntry != null) {
			member = new RowColDimMember();
			member.setFloat(dimensionEntry.isFloat());
			member.setMembers( dimensionEntry.getMembers());
			member.setViewId(dimensionEntry.getViewId());
			member.setViewNumber(dimensionEntry.getViewNumber());
		}
		return getMembShowInfo(dimNumber, member);
	}

	protected String getMembShowInfo(String dimNumber,IPageDimensionEntry pe) {
		RowColDimMember member = null;
		// A page entry without members maps to a null member, which yields an empty string.
		if(pe!= null && CollectionUtils.isNotEmpty(pe.getMembers())) {
			member = new RowColDimMember();
			member.setViewId(pe.getViewId());
			member.setViewNumber(pe.getViewNumber());
			for(IDimensionMember pm : pe.getMembers()) {
				member.getMembers().add(new EmrDefaultDimMember(pm.getId(),pm.getName(),pm.getNumber(),pm.getScope(),pm.getViewId(),pm.getViewNumber(),pm.getParentNum()));
			}
		}
		return getMembShowInfo(dimNumber, member);
	}


}
