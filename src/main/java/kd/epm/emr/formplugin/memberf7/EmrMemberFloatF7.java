/*
 * Form plugin for the floating options of a member selection. A float checkbox shows the scope
 * controls, and for custom dimensions an add-new checkbox enables a parent member picker. The
 * cached MemberF7Parameter is loaded in initialize, sets the initial checkbox values in
 * afterCreateNewData, and has its selections emptied whenever float changes. The parent picker
 * offers only members already in the selected cache. Parent is cleared when add-new or float is
 * turned off, when selections are cleared, or when the parent's row is removed. Confirmation is
 * refused while add-new is checked and no parent is set.
 */
package kd.epm.emr.formplugin.memberf7;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.epm.emr.business.model.f7.EmrMemberF7Parameter;
import kd.epm.epbs.business.member.f7.NewF7Utils;
import kd.epm.epbs.business.model.f7.MemberF7Parameter;
import kd.epm.epbs.common.enums.RangeEnum;
import kd.epm.epbs.common.enums.model.DimTypeEnum;
import kd.epm.epbs.common.model.bean.DimTypeBean;
import kd.epm.epbs.common.model.cache.EpbsModelCacheHelper;
import kd.epm.epbs.common.util.QFBuilder;
import kd.epm.epbs.formplugin.member.f7.F7CommonUtils;
import kd.epm.epbs.formplugin.member.f7.SelectedMember;
import kd.epm.epbs.formplugin.member.f7.face.IMemberF7Parameter;
import kd.epm.epbs.formplugin.model.memberf7.face.IEpbsSelectedF7Cache;

public class EmrMemberFloatF7 extends AbstractFormPlugin implements BeforeF7SelectListener, IMemberF7Parameter, IEpbsSelectedF7Cache {
	
	//cache
	protected MemberF7Parameter f7Parameter=null;
	
	@Override
	public void initialize() {
		super.initialize();
		// getF7Parameter later drops this copy when the page cache holds a different version.
		this.f7Parameter = loadF7Parameter(getView(),this.getPageCache());
		
		// btn_sure and btn_remove are handled in beforeClick, and btn_clearselected is handled in
		// click.
		this.addClickListeners("btn_sure");
		this.addClickListeners("btn_remove","btn_clearselected");
		
		BasedataEdit parent = (BasedataEdit)this.getControl("parent");
        // The parent field may be missing from the form, so the listener is attached only when the
        // control exists.
        if(parent != null) {
        	parent.addBeforeF7SelectListener(this);
        }
		
	}
	
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		MemberF7Parameter f7Param = this.getF7Parameter();
		if(f7Param != null) {
			boolean isCusDim=this.isCusDim();
			this.getModel().getDataEntity().set("chkfloat", f7Param.isFloat());
			this.getModel().getDataEntity().set("chkaddnew", f7Param.isFloatAddNew());
			// The stored float parent is restored only for custom dimensions, because
			// visibleAddNew hides the parent field for every other dimension type.
			if(f7Param.isFloatAddNew() && isCusDim ) {
				this.getModel().setValue("parent", f7Param.getFloatParentId());
			}
			this.visibleScope(f7Param.isFloat());
			// Add-new controls are shown only when floating is on for a custom dimension, and
			// parent is editable only if add-new was already checked.
			this.visibleAddNew((f7Param.isFloat() && isCusDim),f7Param.isFloatAddNew());
		}
	}
	
	@Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        switch (name) {
            case "chkfloat":
                this.propertyChanged_chk_float(e);
                break;
            case "chkaddnew":
            	this.propertyChanged_chk_addNew(e);
            	break;
            
            default:
                break;
        }
    }
	
	/**
     * chkfloat
     * @param e
     */
    protected void propertyChanged_chk_float(PropertyChangedArgs e) {
    	//范围控件清空
    	F7CommonUtils.get().clearMemberRange(this.getView(), this.getModel(), this.getPageCache());
    	
    	//缓存清空
    	MemberF7Parameter f7Param = this.getF7Parameter();
    	// Selections made under the old float setting are dropped, and the emptied parameter is
    	// written back so later cache reads do not see them.
    	f7Param.setSelectIds(new ArrayList<>());
		cacheF7Parameter(this.getPageCache(),f7Param);
		
    	// The first change-set entry holds the new checkbox value; a null value would fail the
    	// unboxing cast.
    	boolean selected = (boolean) e.getChangeSet()[0].getNewValue();
        if(selected) {
        	this.enableFloat();
        }else {
        	this.disabledFloat();
        }
	}
    
    protected void enableFloat() {
    	this.visibleScope(true);
    	// Add-new starts unchecked here, so the parent field is visible but disabled.
    	this.visibleAddNew((this.isCusDim()),false); //自定义维度
    }
    
    protected void disabledFloat() {
    	this.getModel().setValue("chkaddnew", Boolean.FALSE);
    	// Scope goes back to the ONLY range index, and add-new and parent are reset, so no float
    	// settings remain.
    	this.getModel().setValue("showscope", String.valueOf(RangeEnum.ONLY.getIndex()));
    	this.getModel().setValue("parent",null);
    	this.visibleScope(false);
    	this.visibleAddNew(false,false);//设置浮动可见性，隐藏含新增成员
    }
	
    /**
     * chkaddnew
     * @param e
     */
	protected void propertyChanged_chk_addNew(PropertyChangedArgs e) {
		boolean selected = (boolean) e.getChangeSet()[0].getNewValue();
		this.enabledAddNew(selected);
		// Parent only matters while add-new is checked, so unchecking it also clears the chosen
		// parent.
		if(!selected) {
			this.getModel().setValue("parent", null);
		}
	}
	
	protected void enabledAddNew(boolean isEnable) {
		this.getView().setEnable(isEnable, "parent");
	}
	
	/**
	 * 启用/禁用 含新增成员
	 * @param isShow
	 */
	protected void visibleAddNew(boolean isShow,boolean isFloatAddNew) {
		// isShow sets whether both controls are visible but enables only the checkbox. The enabled
		// state of parent follows isFloatAddNew on its own; for example, (true, false) shows both
		// controls but leaves parent read-only.
		this.getView().setVisible(isShow, "chkaddnew","parent");
		this.getView().setEnable(isShow,"chkaddnew");
		
		this.getView().setEnable(isFloatAddNew, "parent");
		return;
	}
    
	protected void visibleScope(boolean isShow) {
    	this.getView().setVisible(isShow, "showscope","scope");
    	this.getView().setEnable(isShow,"showscope","scope");
    	return;
    }
	
	@Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // Only the parent field registers this listener, so other keys fall through.
        String key = evt.getProperty().getName();
        switch (key) {
            case "parent":
            	beforeF7Select_parent(evt);
            	break;
            default:
                break;
        }
    }

	@Override
	public void beforeClick(BeforeClickEvent evt) {
		super.beforeClick(evt);
		String clickKey = ((Control) evt.getSource()).getKey();
		if("btn_sure".equals(clickKey)) {
			// The unboxing assumes chkaddnew is never null. If add-new is checked and parent is
			// empty, the confirm is cancelled and a tip is shown.
			Boolean isFloatAddNew = (Boolean)this.getModel().getValue("chkaddnew");
			DynamicObject parent =(DynamicObject)this.getModel().getValue("parent"); //上级成员
			if(isFloatAddNew && parent==null ) {
				this.getView().showTipNotification(ResManager.loadKDString("请选择新增成员的上级成员。","EmrMemberFloatF7_1","epm-emr-formplugin"));
	            evt.setCancel(true);
	            return;
			}
		}else if("btn_remove".equals(clickKey)) {
			this.beforeClick_remove(evt);
		}
	}
	
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		String clickKey = ((Control) evt.getSource()).getKey();
		switch (clickKey) {
		case "btn_clearselected":
			click_clearSelected(evt);
			break;
		}
		
	}
	
	/**
	 * 删除上级成员
	 * @param evt
	 */
	protected void beforeClick_remove(BeforeClickEvent evt) {
		// This runs before the rows are removed, while the selected rows can still be read. The
		// first selected row whose memberid equals the parent's id clears parent and ends the
		// scan. For example, with parent id 5 and selected rows holding memberid 3 and 5, parent
		// is cleared at the second row.
		DynamicObject parent = (DynamicObject)this.getModel().getValue("parent"); //上级成员
		if(parent != null) {
			EntryGrid entryGrid = this.getControl("entryentity");
			int[] rows = entryGrid.getSelectRows();
			if(rows != null && rows.length>0) {
				for(int rowIndex : rows) {
					DynamicObject member = this.getModel().getEntryRowEntity("entryentity", rowIndex);
					if(member == null) continue;
					
					if(parent.getLong("id") == member.getLong("memberid")) {
						this.getModel().setValue("parent", null);
						return;
					}
				}
			}
		}
	}
	
	/**
	 * 清空上级成员
	 * @param evt
	 */
	protected void click_clearSelected(EventObject evt) {
		// Once every selection is cleared, the parent can no longer be among them.
		this.getModel().setValue("parent", null);
	}
	
	protected void beforeF7Select_parent(BeforeF7SelectEvent evt) {
		MemberF7Parameter f7Param = this.getF7Parameter();
		// The dimension's none-member number is kept out of the parent candidates.
		String noneMember = EpbsModelCacheHelper.get(f7Param.getModelId()).getDimensionById(f7Param.getDimensionId())
				.getNoneMemberNumber();
		
		LinkedHashMap<String, SelectedMember> selected = this.getSelectedIdsFromCache(this.getPageCache());
		Set<String> memberNums = new HashSet<>(selected.size());
		for(SelectedMember select : selected.values()) {
			// Only cached selections of type "1" are candidates; selections of other types are
			// skipped.
			if("1".equals(select.getType())) {
				memberNums.add(select.getNumber());
			}
		}
		// The none member is removed after collection, so if it is the only selected member the
		// set ends up empty.
		memberNums.remove(noneMember);
		
		// The picker is cancelled when no eligible member remains.
		if(memberNums.isEmpty()) {
			evt.setCancel(true);
			this.getView().showTipNotification(ResManager.loadKDString("请选择一个维度成员（不包含不区分成员）。","EmrMemberFloatF7_2","epm-emr-formplugin"));
			return;
		}
		
		// A fresh parameter for the same model and dimension: single select, view switching off,
		// the current view id reused, and ListSelectedRow returned.
		MemberF7Parameter parentF7Param = this.getMemberF7Parameter(f7Param.getModelId(),f7Param.getDimensionId());
		parentF7Param.setEnableView(false);
		parentF7Param.setMultiSelect(false);
		parentF7Param.setViewId(f7Param.getViewId());
		parentF7Param.setReturnClassName(ListSelectedRow.class.getName());
		
		QFBuilder builder=new QFBuilder();
		builder.add("number", "in", memberNums);
		builder.add("number", "!=",noneMember);//不包含不区分成员
		parentF7Param.addCustomCommFilter(builder.toFilter());
		
		NewF7Utils.openF7(evt, parentF7Param);
		
	}
	
	protected boolean isCusDim() {
		// Reads the dimension type through the model cache; the result is true only when the type
		// equals the Custom value.
		DimTypeBean dimTypeBean = EpbsModelCacheHelper.get(this.getF7Parameter().getModelId()).getDimTypeByDimensionId(this.getF7Parameter().getDimensionId());
		return DimTypeEnum.Custom.getValue().equals(dimTypeBean.getType());
	}
	
	public MemberF7Parameter getF7Parameter() {
		if(this.f7Parameter != null) {
			String version = getF7ParamVersion(this.getPageCache());
			// If the page cache holds a version that differs from the held parameter's, the
			// parameter is dropped and reloaded; for example, a held version 3 with a cached "4"
			// is discarded. A version string that is not numeric throws NumberFormatException.
			if(version != null && Long.valueOf(version).compareTo(this.f7Parameter.getVersion())!=0) {
				this.f7Parameter=null;
			}
		}
		if(this.f7Parameter==null) {
			// The cached object is cast to EmrMemberF7Parameter, and a new empty one is used when
			// nothing is cached. In both cases check and loadData run before the parameter is
			// returned.
			this.f7Parameter = (EmrMemberF7Parameter) getF7FromCache(this.getPageCache());
			if(this.f7Parameter==null) {
				this.f7Parameter= new EmrMemberF7Parameter();
			}
			this.f7Parameter.check();
			this.f7Parameter.loadData();
		}
		return this.f7Parameter;
	}
	
	public MemberF7Parameter getMemberF7Parameter(Long modelId, Long dimensionId) {
		// Returns a new instance on every call, so callers can change it without touching the
		// cached parameter.
		return new EmrMemberF7Parameter(modelId,dimensionId);
	}

	@Override
    public void destory(){
		super.destory();
    }
}
