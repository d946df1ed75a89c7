package kd.epm.emr.formplugin.template;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.spread.F7ItemFillBackArgs;
import kd.bos.form.spread.LookUpDataArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.epm.emr.business.template.TemplateInfo;
import kd.epm.emr.business.template.areasetting.IDataAreaSetting;
import kd.epm.emr.business.template.dimension.IDimension;
import kd.epm.emr.business.template.headerarea.HeaderObject;
import kd.epm.emr.business.template.headerarea.IHeaderInfo;
import kd.epm.emr.business.template.headerarea.IHeaderObject;
import kd.epm.emr.business.template.pagedim.IPageDimensionEntry;
import kd.epm.emr.business.template.quote.QuoteTypeEnum;
import kd.epm.emr.business.template.relation.RelationAreaInfo;
import kd.epm.emr.common.spread.command.rangedefined.CellArea;
import kd.epm.emr.common.spread.command.rangedefined.OneCell;
import kd.epm.emr.common.spread.control.ISpreadContainer;
import kd.epm.emr.common.spread.domain.view.SpreadSelector;
import kd.epm.emr.common.spread.domain.view.SpreadSheet;
import kd.epm.emr.common.spread.model.DimMember;
import kd.epm.emr.common.spread.model.IDimMember;
import kd.epm.emr.common.spread.sheet.Cell;
import kd.epm.emr.formplugin.report.helper.SpreadMemberHelper;
import kd.epm.emr.formplugin.spread.SpreadClientInvoker;
import kd.epm.emr.formplugin.template.helper.DimPropertyHelper;
import kd.epm.emr.formplugin.template.helper.TemplateProcessHelper;
import kd.epm.epbs.business.member.f7.NewF7Utils;
import kd.epm.epbs.business.model.f7.MemberF7Parameter;
import kd.epm.epbs.common.cache.EpbsThreadCache;
import kd.epm.epbs.common.model.IBaseEntry;
import kd.epm.epbs.common.model.IDimensionMember;
import kd.epm.epbs.common.model.bean.ViewBean;
import kd.epm.epbs.common.model.bean.relation.FieldBean;
import kd.epm.epbs.common.model.bean.relation.RelationDimBean;
import kd.epm.epbs.common.model.bean.relation.RelationTypeEnum;
import kd.epm.epbs.common.util.ExcelUtils;
import kd.epm.epbs.common.util.ICell;
import kd.epm.epbs.common.util.IDUtils;
import kd.epm.epbs.common.util.JSONUtils;
import kd.epm.epbs.common.util.Point;
import kd.epm.epbs.common.util.SPArrayList;
import kd.epm.epbs.formplugin.ICommunicateBtwForm;
import kd.epm.epbs.formplugin.pageinteraction.MainPage;

import org.apache.commons.collections4.CollectionUtils;

public abstract class AbstractTemplateProcessPlugin<T extends TemplateInfo> extends AbstractTemplateBasePlugin<T>
		implements BeforeF7SelectListener, AfterF7SelectListener, ITemplateOpenPage, ITemplateDynamicPage, ICommunicateBtwForm, MainPage {

	//============================================   区域公共方法_star   =================================================
	/**
	 * 根据选择的成员更新区域行/列头的成员信息
	 */
	protected List<IDimMember> updateTemplateModel_fix(int r, int c, List<IDimensionMember> members, boolean isRow) {
		List<IDimMember> updatedMembers = new ArrayList<IDimMember>(16);
		IDataAreaSetting multiAreaSetting = getMultiAreaSetting();
		if (multiAreaSetting == null)
			return updatedMembers;

		// A non-null member list needs the dimension number cached by the F7 click; without it
		// nothing is written and an error is shown.
		String f7SelectDimNumber = getSpreadF7SelectDimNumber();
		if (members != null) {
			if (StringUtils.isEmpty(f7SelectDimNumber)) {
				getView().showErrorNotification(ResManager.loadKDString("未匹配到维度，请重新选择。", "AbstractTemplateProcessPlugin_13", "epm-emr-formplugin", new Object[0]));
				return updatedMembers;
			}
		}

		boolean updated = false;
		CellArea cellArea = new CellArea(multiAreaSetting.getAreaRange());
		// Offset of the clicked cell inside the data area along the header direction; for a row
		// area starting at row 3, a click on row 5 gives index 2.
		int areaRowColIndex = isRow ? (r - cellArea.getR()) : (c - cellArea.getC());
		// Last valid offset along the header direction; an area 4 rows tall allows offsets 0..3,
		// so members past that are dropped.
		int maxAreaRowColIndex = isRow ? (cellArea.getRc() - 1) : (cellArea.getCc() - 1);
		List<IHeaderInfo> headerInfos = isRow ? multiAreaSetting.getRowHeaders() : multiAreaSetting.getColHeaders();
		IHeaderInfo headerInfo = null;
		List<IHeaderObject> headerObjects = null;
		// The header list is indexed by the cross coordinate: row headers by column, column
		// headers by row.
		int headerIndex = isRow ? c : r;

		if (headerInfos != null && headerInfos.size() > headerIndex) {
			//每一列/行区域的第一个单元格的维度信息
			headerInfo = headerInfos.get(headerIndex);
			if (headerInfo != null) {
				headerObjects = headerInfo.getHeaderObjects();
				if (headerObjects == null) {
					// 补空的时候，填充一个list防止下标越界
					headerObjects = new SPArrayList();
					headerInfo.setHeaderObjects(headerObjects);
				}
			}
		}

		// Without header objects at this position there is nothing to update, so an empty list is
		// returned.
		if (headerObjects == null)
			return updatedMembers;
		if (members != null && !members.isEmpty()) {
			// Members are written consecutively from the clicked cell; a null member leaves its
			// slot untouched but still uses up one position.
			for (int i = 0; i < members.size(); i++) {
				IDimensionMember member = members.get(i);
				if (member == null) {
					continue;
				}

				int index = areaRowColIndex + i;
				if (index > maxAreaRowColIndex) {
					break;
				}
				//TODO 最好完全覆盖现有成员
				IHeaderObject headerObject = headerObjects.get(index);
				// Writing stops at the first float header object, so members are never placed over
				// or past a float entry.
				if (headerObject != null && headerObject.isFloat()) {
					break;
				}
                //是否原有的成员占位对象
				if (headerObject == null) {
					headerObject = new HeaderObject();
					headerObjects.set(index, headerObject);
				}
				headerObject.setNumber(member.getNumber());
				headerObject.setType(member.getType());
				headerObject.setViewNumber(this.getViewNumber(member.getViewId()));
				// The view number set just above is overwritten here by the member's own view
				// number, so the value from getViewNumber is not kept.
				headerObject.setViewId(member.getViewId());
                headerObject.setViewNumber(member.getViewNumber());
                headerObject.setParentNum(member.getParentNum());

                updatedMembers.add(new DimMember(member.getName(), member.getNumber(), member.getViewId(), member.getViewNumber(), member.getParentNum()));
                updated = true;
            }
        } else {
            //删除
    		headerObjects.set(areaRowColIndex, null);
            updatedMembers.add(null);
            updated = true;
        }
        // Dimension property cells and the cached sheet model are refreshed only when at least one
        // header slot changed.
        if (updated) {
            //选择成员后，成员变化，属性刷新，需要同步SpreadSheet 和 MultiAreaSetting数据
            if (!DimPropertyHelper.getDimPropPosMap(headerInfo.getNumber(), headerInfos).isEmpty()) {
                List<ICell> propCells = DimPropertyHelper.setMemberProperties(r, c, headerInfo.getNumber(), updatedMembers, multiAreaSetting, getTemplateMemberService(), false);
                if (isRow) {
                    getRowSpreadContainer().updateCellValue2(propCells);
                } else {
                    getColSpreadContainer().updateCellValue2(propCells);
                }
            }
            cacheSheetManager();
   			setDataChanged(true);
        }
        return updatedMembers;
    }
    /**
     * F7选择后单元格赋值
     * TODO 单元格赋值待验证
     */
    protected void setSpreadF7CellValue(int r, int c, List<Object> values, boolean isRow){
        ISpreadContainer spreadContainer = isRow ? this.getRowSpreadContainer() : this.getColSpreadContainer();
        if(values != null && !values.isEmpty()) {
            List<OneCell> eCells = new ArrayList(16);
            IDataAreaSetting area = this.getMultiAreaSetting();
            String[] areaRange = area.getAreaRange().split(":");
            Point endPoint = ExcelUtils.pos2Point(areaRange[1]);
            for(Object value : values) {
                // Values stop at the area's end cell, taken from the part after ':' in the range,
                // so the fill never goes past the area.
                if (r > endPoint.y || c > endPoint.x)
                    break;
                eCells.add(new OneCell(r, c, value));

                // Values are spread downward for row headers and to the right for column headers,
                // matching updateTemplateModel_fix.
                if(isRow) {
                    r++;
                } else {
                    c++;
                }
            }
            spreadContainer.updateCellValue2(Lists.newArrayList(eCells));
        } else {
            // An empty or null value list clears the single clicked cell.
            spreadContainer.updateCellValue2(Lists.newArrayList(new ICell[]{new OneCell(r, c, null)}));
        }
    }
	/**
	 * 获取区域设置中按类型和成员过滤后的行、列 headers
	 */
	protected Map<String, IHeaderInfo> getHeaderInfoMap(IDataAreaSetting multiAreaSetting, String filterHeaderType, boolean hasHeaderObjects) {
		Map<String, IHeaderInfo> headerInfoMap = new HashMap<>(16);
		if (multiAreaSetting != null) {
			for (IHeaderInfo headerInfo : multiAreaSetting.getRowHeaders()) {
				// A null filterHeaderType keeps every type; with hasHeaderObjects set, headers
				// without header objects are skipped.
				if ((filterHeaderType != null && !filterHeaderType.equals(headerInfo.getType()))
						|| (hasHeaderObjects && (headerInfo.getHeaderObjects() == null || headerInfo.getHeaderObjects().isEmpty())))
					continue;
				headerInfoMap.put(headerInfo.getNumber(), headerInfo);
			}
			for (IHeaderInfo headerInfo : multiAreaSetting.getColHeaders()) {
				if ((filterHeaderType != null && !filterHeaderType.equals(headerInfo.getType()))
						|| (hasHeaderObjects && (headerInfo.getHeaderObjects() == null || headerInfo.getHeaderObjects().isEmpty())))
					continue;
				headerInfoMap.put(headerInfo.getNumber(), headerInfo);
			}
		}
		return headerInfoMap;
	}

	//============================================   区域公共方法_end   ==================================================


	//============================================   电子表格_star    ==================================================
	public void spreadF7Click(LinkedHashMap<String, Object> params) {
		if (params == null) {
			return;
		}
		//判断当前操作的点在按钮浮动区还是成员浮动区域
		if (isOnFloatSetting()) {
			return;
		}
		Integer row = (Integer) params.get("r");
		Integer col = (Integer) params.get("c");
		String source = (String) params.get("source");
		boolean isRow = getRowSpreadKey().equals(source);
		boolean isCol = getColSpreadKey().equals(source);

		// 缓存被选中的spread控件
		cacheSpreadF7Selector(row, col, source);

		IDataAreaSetting areaSetting = getMultiAreaSetting();
		if(areaSetting != null) {
			CellArea cellArea = new CellArea(areaSetting.getAreaRange());
			RelationAreaInfo ri = areaSetting.getRelationAreaInfo();
			if(isCol && ri != null) {
				//如果关联指标, 根据指标名定位到纬度
				int index = col -cellArea.getC();
				IHeaderInfo hi = areaSetting.getColHeaders().get(index);
				FieldBean fb = this.getRelaFieldMap().get(hi.getNumber());
				// Only DIMLIB and MODEL fields open the member F7; other relation types do nothing
				// on click.
				if(fb != null && (fb.getTypeEnum() == RelationTypeEnum.DIMLIB || fb.getTypeEnum() == RelationTypeEnum.MODEL)) {
					RelationDimBean dimension = fb.getDimension();
					cacheSpreadF7SelectDimNumber(fb.getNumber());
					MemberF7Parameter f7Param = this.getTemplateMemberService().getMemberF7Parameter(dimension.getNumber());
					f7Param.setEnableView(true);
					Long viewId = null;
					IPageDimensionEntry pe = ri.getMemberScopes().get(fb.getNumber());
					if (pe != null) {
						viewId = this.getTemplateMemberService().getViewId(pe.getDimension().getNumber(), pe.getViewNumber());
						if(CollectionUtils.isNotEmpty(pe.getMembers())) {
							String dimNumber = pe.getDimension().getNumber();
							this.getTemplateMemberService().fillMemberEntry(dimNumber, pe.getViewNumber(), pe.getMembers());
							// Insertion order keeps the previously chosen members in scope order,
							// and each id maps to its scope value.
							Map<Long, Integer> selectRange = new LinkedHashMap<>(16);
							pe.getMembers().forEach(m -> {
								Integer integer = selectRange.put(m.getId(), m.getScope());
							});
							f7Param.setSelectIds(selectRange);
						}
					}
					this.addRelationDimFilter(fb, f7Param);
					f7Param.setMultiSelect(true);
					f7Param.setViewId(viewId);
					f7Param.setCutTree(false);
					NewF7Utils.openF8(this.getView(), f7Param, new CloseCallBack(this, "spreadF7Click_rela"));
				}
			}else {
				// A float row or column opens the float setting form instead of a member picker.
				boolean isFloat = TemplateProcessHelper.isFloatOnRowCol(areaSetting, row, col, isRow);
				if (isFloat) {
					showFormFloatSetting();
					return;
				}
				String dimNumber = TemplateProcessHelper.getDimNumberOnRowCol(areaSetting, row, col, isRow);
				if(StringUtils.isNotEmpty(dimNumber)) {
					//缓存选择的维度编码
					cacheSpreadF7SelectDimNumber(dimNumber);
					// The callback key tells the close handler whether the row or the column
					// spread started the pick.
					String cellF7 = isRow ? "rowCellF7" : isCol ? "colCellF7" : "";
					MemberF7Parameter f7params = spreadF7ClickForSingleParam(dimNumber, getCellMember(isRow, row, col));
					getTemplateMemberService().openSingleF7ForSpread("spreadf7", this.getDimByNumber(dimNumber), f7params, new CloseCallBack(this,
							cellF7), this.getView());
				}
			}
		}
	}

	/**
	 * 设置维度f7参数，过滤维度
	 */
	public void addRelationDimFilter(FieldBean fieldBean, MemberF7Parameter f7Param) {
		if(fieldBean != null) {
			List<Long> viewIds = new ArrayList<>(16);
			List<QFilter> qFilters = new ArrayList<>(16);
			// DIMLIB fields filter by their member scopes and views; MODEL fields only limit by
			// their dimension's views.
			if (RelationTypeEnum.DIMLIB == fieldBean.getTypeEnum() && CollectionUtils.isNotEmpty(fieldBean.getMemberScopes())) {
				qFilters.add(SpreadMemberHelper.getMemberRangeFilter(this.getModelId(), fieldBean.getDimension().getNumber(), fieldBean.getMemberScopes()));
				//从范围设置中获取选中的多视图
				viewIds = SpreadMemberHelper.getViewIdsFromMemberScope(this.getModelId(), fieldBean.getDimension().getNumber(), fieldBean.getMemberScopes());
			}else if(RelationTypeEnum.MODEL == fieldBean.getTypeEnum() && CollectionUtils.isNotEmpty(fieldBean.getDimension().getViewIds())){
				//获取多视图
				viewIds = fieldBean.getDimension().getViewIds();
			}
			SpreadMemberHelper.addViewQFilterForF7Param(f7Param, qFilters, viewIds, true);
		}
	}

	//打开f7时设置参数
	protected MemberF7Parameter spreadF7ClickForSingleParam(String dimNumber, IHeaderObject headerObject) {
		MemberF7Parameter p = this.getTemplateMemberService().getMemberF7Parameter(dimNumber, this.getBizModelId().longValue());
		// When the cell already holds a member, that member is preselected and its view is used,
		// by id first and by view number second.
		if (null != headerObject) {
			QuoteTypeEnum typeEnum = QuoteTypeEnum.getByValule(headerObject.getType());
			IBaseEntry member = this.getTemplateMemberService().getMemberEntry(typeEnum, dimNumber, headerObject.getNumber(), headerObject.getViewNumber());
			if (null != member && IDUtils.isNotNull(member.getId())) {
				p.setSelectIds(Sets.newHashSet(member.getId()));
			}
			if (IDUtils.isNotNull(headerObject.getViewId())) {
				p.setViewId(IDUtils.toLong(headerObject.getViewId()));
			} else if (StringUtils.isNotEmpty(headerObject.getViewNumber())) {
				ViewBean viewBean = EpbsThreadCache.findViewBeanByNum(this.getModelId(), dimNumber, headerObject.getViewNumber());
				if (viewBean != null)
					p.setViewId(viewBean.getId());
			}
		}
		return p;
	}

	/**
	 * Returns null when the coordinates fall outside the header list or past the header objects
	 * for that header.
	 */
	protected IHeaderObject getCellMember(boolean isRow, Integer r, Integer c) {
		IDataAreaSetting dataAreaSetting = getMultiAreaSetting();
		CellArea cellArea = new CellArea(dataAreaSetting.getAreaRange());
		List<IHeaderInfo> headerInfos = isRow ? dataAreaSetting.getRowHeaders() : dataAreaSetting.getColHeaders();
		int headerIndex = isRow ? c : r;
		int areaRowColIndex = isRow ? (r - cellArea.getR()) : (c - cellArea.getC());
		if (headerIndex < 0 || areaRowColIndex < 0 || headerIndex >= headerInfos.size() ||
				areaRowColIndex >= headerInfos.get(headerIndex).getHeaderObjects().size())
			return null;
		return headerInfos.get(headerIndex).getHeaderObjects().get(areaRowColIndex);
	}

	public void spreadF7LookUpData(LookUpDataArgs args) {
		// Lookup is skipped for float settings and relation templates.
		if (isOnFloatSetting() || isRelation()) {
			return;
		}
		SpreadSelector selector = getSpreadSelector();
		boolean isRow = getRowSpreadKey().equals(selector.getSource());
		boolean isCol = getColSpreadKey().equals(selector.getSource());
		if (isRow || isCol) {
			int r = selector.getStartRow();
			int c = selector.getStartCol();
			IDataAreaSetting multiAreaSetting = getMultiAreaSetting();
			if (multiAreaSetting == null)
				return;
			boolean isFloat = TemplateProcessHelper.isFloatOnRowCol(multiAreaSetting, r, c, isRow);
			if (isFloat) {
				return;
			}
			List<IHeaderInfo> headerInfos = isRow ? multiAreaSetting.getRowHeaders() : multiAreaSetting.getColHeaders();
			// Only headers of type "Dimension" get a lookup, because other types leave the
			// dimension number null.
			IHeaderInfo headerInfo = isRow ? headerInfos.get(c) : headerInfos.get(r);
			if (headerInfo != null) {
				String dimNumber = "Dimension".equals(headerInfo.getType()) ? headerInfo.getNumber() : null;
				IDimension dimension = this.getDimByNumber(dimNumber);
				if(dimension != null) {
					MemberF7Parameter f7Param = this.getTemplateMemberService().getMemberF7Parameter(dimNumber, this.getBizModelId()
							.longValue());
					SpreadMemberHelper.spreadF7lookUpData(getClientViewProxy(), selector.getSource(), args, dimension.getMemberModel(), f7Param.listFilter().toFilter());
				}
			}
		}
	}

	public void setSpreadF7Item(F7ItemFillBackArgs arg) {
		SpreadSelector selector = getSpreadSelector();
		boolean isRow = getRowSpreadKey().equals(selector.getSource());
		boolean isCol = getColSpreadKey().equals(selector.getSource());
		if (!isRow && !isCol) {
			return;
		}
		IDataAreaSetting multiAreaSetting = getMultiAreaSetting();
		if (multiAreaSetting == null)
			return;
		// In relation mode a fill-back with both number and name stops here; otherwise the scope
		// setting and the column indicator cell are cleared first.
		if(this.isRelation()) {
			if(!StringUtils.isEmpty(arg.getNumber()) && !StringUtils.isEmpty(arg.getName())) {
				return;
			}
			//若之前设置过指标过滤，清除去掉不符合当前选中为指标的过滤成员
			clearScopeSetting(multiAreaSetting, arg.getC());
			//清除当前列指标单元格
			getColSpreadContainer().updateCellValue2(Lists.newArrayList(new ICell[]{new Cell(arg.getR(), arg.getC(), null)}));
		}
		boolean isFloat = TemplateProcessHelper.isFloatOnRowCol(multiAreaSetting, arg.getR(), arg.getC(), isRow);
		if (isFloat) {
			return;
		}
		String dimNumber = TemplateProcessHelper.getDimNumberOnRowCol(multiAreaSetting, arg.getR(), arg.getC(),
				isRow);
		//维度没有赋值时，return
		if(StringUtils.isEmpty(dimNumber)) {
			return;
		}
		cacheSpreadF7SelectDimNumber(dimNumber);
		// An id of 0, or a blank name and number, means the member was cleared, so the header slot
		// is deleted.
		if (arg.getId() == 0 || (StringUtils.isEmpty(arg.getName()) && StringUtils.isEmpty(arg.getNumber()))) {
			this.updateTemplateModel_fix(arg.getR(), arg.getC(), null, isRow);
		} else {
			IDimensionMember dimMem = this.getTemplateMemberService().getDimMember(dimNumber, null, arg.getId());
			this.updateTemplateModel_fix(arg.getR(), arg.getC(), Lists.newArrayList(new IDimensionMember[]{dimMem}), isRow);
		}

		// The model is cached before the cell is written, so the cached model and the displayed
		// name stay in step.
		this.cacheTemplateModel();
		setSpreadF7CellValue(arg.getR(), arg.getC(), Lists.newArrayList(new Object[]{arg.getName()}), isRow);
	}

	/**
	 * Set by the F7 click and the fill-back; updateTemplateModel_fix reads it to check a dimension
	 * was chosen.
	 */
	public String getSpreadF7SelectDimNumber() {
		return getPageCache().get("spreadF7ClickDimNumber");
	}

	public void cacheSpreadF7SelectDimNumber(String dimNumber) {
		getPageCache().put("spreadF7ClickDimNumber", dimNumber);
	}

	public String getSpreadF7SelectViewId() {
		return getPageCache().get("spreadF7ClickViewId");
	}

	public void cacheSpreadF7SelectViewId(String viewId) {
		getPageCache().put("spreadF7ClickViewId", viewId);
	}

    /**
     * isHide disables the toolbar items and hides the spread context menu; false turns them back
     * on.
     */
    public void controlSpreadAndBtn(String type, boolean isHide) {
        //隐藏按钮
		this.getView().setEnable(!isHide, this.getToolBarItems(type));
        //隐藏电子表格右键菜单
		SpreadClientInvoker.invokeSpreadMenuItems(this.getClientViewProxy(), this.getSpreadKey(), isHide);
    }

    //============================================   电子表格_end    ==================================================


	//============================================= 打开界面方法_star =================================================
	/**
	 * 打开模板基本字段界面
	 */
	protected void openTemplatePage() {
		String caption = ResManager.loadKDString("通用模板", "AbstractTemplateProcessPlugin_14", "epm-emr-formplugin",
				new Object[0]);
		// 打开界面
		openTemplateBaseInfoPage("btn_baseinfo", caption, OperationStatus.EDIT, this.getModelId(),
				formShowParameter -> formShowParameter.setCustomParam("MULTISHEET_TEMPLATE_INFO", TemplateInfo.toByteSerialized(this.getTemplateBaseInfo().cloneBaseInfo())));
	}

	/**
	 * 维度设置界面
	 */
	protected void showFormDimSetting() {
		String caption = ResManager.loadKDString("维度设置", "AbstractTemplateProcessPlugin_15", "epm-emr-formplugin",
				new Object[0]);
		FormShowParameter formShowParameter = this.openPage("btn_dimsetting", caption, ShowType.Modal);
		formShowParameter.setFormId(this.getEpbsDimSetting());
		formShowParameter.setCustomParam("KEY_MODEL_ID", this.getModelId());
		if (this.hasAreaSettings()) {
			formShowParameter.setCustomParam("KEY_BIZDOMAIN_ID", this.getBizDomainId());
		}
		// Values cached on this page win over the ones this form was opened with, so unsaved edits
		// reach the dimension setting.
		if (getPageCache().get("MULTISHEET_TEMPLATE_INFO") != null) {
			formShowParameter.setCustomParam("MULTISHEET_TEMPLATE_INFO", getPageCache().get("MULTISHEET_TEMPLATE_INFO"));
		} else {
			formShowParameter.setCustomParam("MULTISHEET_TEMPLATE_INFO", this.getView().getFormShowParameter().getCustomParam
					("MULTISHEET_TEMPLATE_INFO"));
		}
		if (getPageCache().get("MULTISHEET_TEMPLATE_MODEL") != null) {
			formShowParameter.setCustomParam("MULTISHEET_TEMPLATE_MODEL", getPageCache().get("MULTISHEET_TEMPLATE_MODEL"));
		} else {
			formShowParameter.setCustomParam("MULTISHEET_TEMPLATE_MODEL",
					this.getView().getFormShowParameter().getCustomParam("MULTISHEET_TEMPLATE_MODEL"));
		}
		if (getPageCache().get("key_new_spread_model") != null) {
			formShowParameter.setCustomParam("key_new_spread_model", getPageCache().get("key_new_spread_model"));
		} else {
			formShowParameter.setCustomParam("key_new_spread_model",
					this.getView().getFormShowParameter().getCustomParam("key_new_spread_model"));
		}
		SpreadSheet spreadSheet = this.getActiveSheet();
		if (spreadSheet != null) {
			// The active sheet is passed as JSON only when a sheet exists.
			formShowParameter.setCustomParam("currentsheet",  JSONUtils.toString(spreadSheet));
		}
		this.getView().showForm(formShowParameter);
	}



	//============================================= 打开界面方法_end ==================================================


}
