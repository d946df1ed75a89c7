/*
 * Extends the data-role authorization plugin for this module's models: it fills display names into
 * permission rows, opens a picker when a number_dim column is clicked, and writes the picked items
 * back into the entryentity grid. click chooses a template catalog tree for the business-defined
 * column and the member F7 for every other column, passing the control key as the callback action
 * id. closedCallBack reads that id back to find the column, then writes one row per picked item
 * starting at the current row, adding rows when needed. formatFillDatas resolves names from the
 * model, member and property caches, and queries template entities and catalogs in batches
 * afterwards. Template entity cells store the template group id, so filling and picker focus both
 * map groups to version records through TemplateVersionHelper.
 */
package kd.epm.emr.formplugin.dataperm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.epm.emr.business.model.f7.EmrMemberF7Parameter;
import kd.epm.emr.common.model.cache.EmrMemberCache;
import kd.epm.emr.common.model.cache.EmrMemberCacheHelper;
import kd.epm.emr.common.model.cache.EmrModelCache;
import kd.epm.emr.common.model.cache.EmrModelCacheHelper;
import kd.epm.emr.formplugin.template.f7.TplTreeF7Context;
import kd.epm.emr.formplugin.template.f7.VersionTplTreeBuilder;
import kd.epm.emr.formplugin.template.helper.TemplateVersionHelper;
import kd.epm.epbs.business.member.f7.NewF7Utils;
import kd.epm.epbs.business.model.f7.MemberF7Parameter;
import kd.epm.epbs.business.permission.bean.PermMemberBean;
import kd.epm.epbs.business.permission.bean.TabManagerBean;
import kd.epm.epbs.business.permission.data.AuthSetDetailBean;
import kd.epm.epbs.business.permission.util.DataRoleUtils;
import kd.epm.epbs.common.enums.AuthTypeEnum;
import kd.epm.epbs.common.enums.AuthTypeTabEnum;
import kd.epm.epbs.common.enums.ShowTypeEnum;
import kd.epm.epbs.common.model.bean.DimensionBean;
import kd.epm.epbs.common.model.bean.MemberBean;
import kd.epm.epbs.common.model.bean.PropValueBean;
import kd.epm.epbs.common.model.bean.ViewBean;
import kd.epm.epbs.common.model.cache.EpbsPropCacheHelper;
import kd.epm.epbs.common.tree.TreePropEnum;
import kd.epm.epbs.common.util.IDUtils;
import kd.epm.epbs.common.util.ObjectSerialUtil;
import kd.epm.epbs.formplugin.model.memberf7.bean.EpbsSelectedMember;
import kd.epm.epbs.formplugin.model.memberf7.bean.MultiF7Result;
import kd.epm.epbs.formplugin.permission.data.DataRoleRightAuthPlugin;

import org.apache.commons.lang3.StringUtils;

/**
 * description: 数据权限成员选择F7界面前端插件，我的权限
 */
public class EmrDataPermF7Plugin extends DataRoleRightAuthPlugin {

	private static final String VIEW_DIM = "view_dim";

	/**
	 * 组装F7选择服务的参数
	 */
	private EmrMemberF7Parameter getMemberF7Parameter(Long modelId, String dimNumber) {
		// The parameter is keyed by the dimension's number rather than its id; click then sets
		// ordering, view and multi-select options on it.
		return new EmrMemberF7Parameter(modelId,dimNumber);
	}

	/**
	 * 格式化处理填充数据
	 */
	protected void formatFillDatas(TabManagerBean tab, List<List<PermMemberBean>> list) {
	    // details holds one entry per grid column, in column order, so index i is also the
	    // position of that column's bean in each row list.
	    List<AuthSetDetailBean> details = tab.getAuthSetRowBean().getDetails();
	    
	    // Groups template beans by entity number and then by member id, so each entity is queried
	    // once after the loop; beans sharing an id share one list and all receive the name.
	    Map<String, Map<Long,List<PermMemberBean>>> map =new HashMap<>(16);
        //填充业务对象的填充名称
        long modelId = this.getModelId();
        EmrModelCache emrModelCache = EmrModelCacheHelper.get(modelId);
        // Both stay null while the business-defined first column is processed, so its non-template
        // beans get no cache lookup; after that they hold the current column's dimension and
        // member cache.
        DimensionBean dim = null;
        EmrMemberCache emrMemberCache=null;

		// 是否有业务自定义设置
		boolean hasBiz = tab.getAuthType()==AuthTypeEnum.BIZ.getType()
				|| tab.getAuthType() == AuthTypeEnum.ADMIN.getType() && tab.getBizId() == AuthTypeTabEnum.ADMIN_BIZ.getBizId();
        for (int i = 0; i < details.size(); i++) {
            // hasBiz is true for BIZ tabs, or for ADMIN tabs whose biz id is the admin business
            // id, because && binds before ||; column 0 is then the template column and needs no
            // dimension.
            if(i == 0 && hasBiz) {//业务自定义，第一列
                
            }else {
                dim = emrModelCache.getDimension(details.get(i).getDimNumber());
                // A missing dimension shows a tip and leaves that column's names unfilled, while
                // the other columns carry on.
                if (dim==null) {
                    getView().showTipNotification(ResManager.loadKDString("维度【%s】不存在。", "EmrDataPermF7Plugin_2", "epm-emr-formplugin", new Object[] {details.get(i).getDimNumber()}));
                    continue;
                }
                emrMemberCache = EmrMemberCacheHelper.get(modelId, dim.getId());//缓存中的并非是叶子节点，但目前交互还没有去缓存读取某个节点的归属视图
            }
            
            for (List<PermMemberBean> beans : list) {
                // beans.get(i) reads this column's cell in the row, which assumes every row list
                // has one bean per column.
                PermMemberBean bean = beans.get(i);
                // Cells without an entity number or dimension number are empty and are skipped.
                if (StringUtils.isNotEmpty(bean.getEntityNumber()) && StringUtils.isNotEmpty(bean.getDimnumber())) {
                    // Template entity and catalog cells are only collected here; their names are
                    // set after the loop.
                    if (bean.getEntityNumber().equals("emr_templateentity") || bean.getEntityNumber().equals("emr_templatecatalog")) {
                        map.computeIfAbsent(bean.getEntityNumber(), k -> new HashMap<>(16)).computeIfAbsent(IDUtils.toLong(bean.getMemberid()),k1-> new ArrayList<>(10)).add(bean);
                        continue;
                    }
                    
                    if (emrMemberCache!=null) {
                        // An id found in the member cache is a normal member, so it gets its own
                        // name and the name of the view it belongs to.
                        MemberBean member = emrMemberCache.getMember(IDUtils.toLong(bean.getMemberid()));
                        //填充视图名称
                        if (member!=null) {
                            bean.setName(member.getNameString());
                            long viewId = member.getViewId();
                            ViewBean view = EmrModelCacheHelper.get(getModelId()).getViewById(viewId);
                            bean.setViewName(view.getNameString());
                        }else {
                            //取属性成员值
                            PropValueBean prop = EpbsPropCacheHelper.get(modelId, dim.getId()).getPropValue(IDUtils.toLong(bean.getMemberid()));
                            if (prop!=null) {
    							bean.setName(prop.getNameString());
    						}
                            bean.setDisableFields(new String[] {"range_dim" + i});
                        }
                    }
                }
            }
        }
        
        if (!map.isEmpty()) {
            map.forEach((entityNum,ids)->{
                // Template entity ids are group ids, so versionControlFilter selects records whose
                // group is among them, and each returned record names every bean for its group.
                if (entityNum.equals("emr_templateentity")) {//处理模板版本
                    Collection<DynamicObject> tpls = TemplateVersionHelper.versionControlFilter(entityNum, new QFilter("group", "in", ids.keySet()).toArray());
                    if (CollectionUtils.isNotEmpty(tpls)) {
                        tpls.forEach(dy -> ids.get(dy.getLong("group")).forEach(a -> a.setName(dy.getString("name"))));
					}
					// This return ends only the current lambda call, so the loop moves on to the
					// next entity number.
					return;
				}
                // The remaining entity, the template catalog, is matched on id; ids with no
                // returned record keep their old name.
                QueryServiceHelper.query(entityNum, "id,name,number", new QFilter[] { new QFilter("id", "in", ids.keySet())}).forEach(dy -> ids.get(dy.getLong("id")).forEach(a -> a.setName(dy.getString("name"))));
            });
        }

	}

	/**
	 * 回调函数处理返回的结果，进行格式转换处理
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		// The parent's handling runs first for every action.
		super.closedCallBack(closedCallBackEvent);

		String actionId = closedCallBackEvent.getActionId();
		// Only callbacks opened by click for number_dim controls are handled here; the action id
		// is that control key, and getIndex derives the column index from it.
		if (actionId.startsWith("number_dim")) {
			// With no return data the grid is left unchanged.
			if (closedCallBackEvent.getReturnData() == null) {
				return;
			}

			int colIndex = getIndex(actionId);
			// Picked items are written from the current row downward, one item per row.
			int rowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
			int entryRowCount = this.getModel().getEntryRowCount("entryentity");

			if (isBizSetColumn(actionId)) {
				AuthSetDetailBean bean = getDimNumberMap(colIndex);
				// Only the tplentity detail of the business column is handled, and its return data
				// is a DynamicObjectCollection of tree nodes.
				if (bean.getDimNumber().equals("tplentity")) {
					DynamicObjectCollection dys = (DynamicObjectCollection) closedCallBackEvent.getReturnData();
					// Example: current row 3, four items picked and five rows present gives 3 + 4
					// - 5 = 2 new rows, so rows 3 to 6 all exist.
					int createRowCount = rowIndex + dys.size() - entryRowCount;
					if (createRowCount > 0) {//新增行
						this.getModel().batchCreateNewEntryRow("entryentity", createRowCount);
					}
					
					for (int i = 0; i < dys.size(); i++) {
						int index = i + rowIndex;

						PermMemberBean permMemberBean = new PermMemberBean();
						permMemberBean.setName(dys.get(i).getString("name"));
						permMemberBean.setDimnumber(dys.get(i).getString("number"));
						permMemberBean.setMemberid(dys.get(i).getString("id"));
						// extfield carries the entity number of the picked node, which tells a
						// catalog apart from a template entity.
						permMemberBean.setEntityNumber(dys.get(i).getString("extfield"));
						// A picked template entity is stored by its group id, which matches the
						// group lookups in formatFillDatas and click; a record that cannot be
						// found aborts with a KDException.
						if ("emr_templateentity".equals(permMemberBean.getEntityNumber())) {
							DynamicObject dy = QueryServiceHelper.queryOne(permMemberBean.getEntityNumber(), "id,name,number,group", new QFilter("id", "=", IDUtils.toLong(permMemberBean.getMemberid())).toArray());
							if (dy==null) {
								throw new KDException(ResManager.loadKDString("找不到数据，可能已经删除。", "EmrDataPermF7Plugin_1", "epm-emr-formplugin", new Object[0]));
							}
							
							permMemberBean.setMemberid(dy.getString("group"));
						}
						fillEntryRowValue(permMemberBean, colIndex, index);
					}
				}
				
			} else {
				Object returnData= closedCallBackEvent.getReturnData();
				// Other columns expect a MultiF7Result from the member selector, and any other
				// return type is ignored.
				if (returnData instanceof MultiF7Result) {
					MultiF7Result res = (MultiF7Result)returnData;
					List<EpbsSelectedMember> listSelectedRows = ((MultiF7Result) returnData).getSelectedMemberList();
					
					int createRowCount = rowIndex + listSelectedRows.size() - entryRowCount;
					if (createRowCount > 0) {//如果选中行数大于当前行数，则需要新增行数
						this.getModel().batchCreateNewEntryRow("entryentity", createRowCount);
					}

					List<EpbsSelectedMember> selectedMemberList = res.getSelectedMemberList();
					AuthSetDetailBean detailBean = getDimNumberMap(getIndex(actionId));
					// Both caches are looked up once, using this column's dimension number,
					// outside the per-item loop.
					EmrMemberCache memberCache = EmrMemberCacheHelper.get(getModelId(), detailBean.getDimNumber());
					EmrModelCache emrModelCache = EmrModelCacheHelper.get(getModelId());

					for (int i = 0; i < listSelectedRows.size(); i++) {
						int index = i + rowIndex;

						EpbsSelectedMember selectedMember = selectedMemberList.get(i);

						PermMemberBean permMemberBean = new PermMemberBean();
						permMemberBean.setName(selectedMember.getName());//设置成员名称
						permMemberBean.setDimnumber(selectedMember.getNumber());
						permMemberBean.setScope(selectedMember.getScope());
						permMemberBean.setMemberid(selectedMember.getId() + "");
						// Type 1 marks a normal member: its view name comes from the member cache,
						// and its entity number is the member tree model of the dimension's type.
						if ("1".equals(selectedMember.getType())) {//普通成员重新设置类型
							String dimNumber = detailBean.getDimNumber();
							MemberBean member = memberCache.getMember(selectedMember.getId());
							ViewBean view = emrModelCache.getViewById(member.getViewId());
							permMemberBean.setViewName(view.getNameString());

							DimensionBean dimension = emrModelCache.getDimension(dimNumber);
							long dimTypeId = dimension.getDimTypeId();
							permMemberBean.setEntityNumber(EmrModelCacheHelper.get(getModelId()).getDimTypeById(dimTypeId).getMemberTreemodel());
						} else {
							// Any other type is stored under emr_propertydefinedvalue, the entity
							// number that click checks to preselect by id alone.
							permMemberBean.setEntityNumber("emr_propertydefinedvalue");
							//属性成员值不支持数据范围
							permMemberBean.setDisableFields(new String[] {"range_dim" + getIndex(actionId)});
						}

						fillEntryRowValue(permMemberBean, colIndex, index);
					}
				}
			}
		}
	}

	/**
	 * 按钮事件处理，打开查看维度的操作界面
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void click(EventObject evt) {
		super.click(evt);

		String key = ((Control) evt.getSource()).getKey();
		if (key.startsWith("number_dim")) {
			long modelId = this.getModelId();
			int index = getIndex(key);
			int rowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
			// Reads the current row's cell for this column back into a bean, so the picker can
			// focus on the value already there.
			PermMemberBean permMemberBean = DataRoleUtils.transformMemberBean(this.getModel().getEntryRowEntity("entryentity", rowIndex), index);

			AuthSetDetailBean detailBean = getDimNumberMap(index);
			String dimNumber = detailBean.getDimNumber();
			if (isBizSetColumn(key)) {//对于业务定制的列，则按照业务情况处理
				// The tree is rooted at template catalogs, filtered to this model and ordered by
				// sequence; it allows multiple selection and does not select the root by default.
				TplTreeF7Context tplTreeContext = new TplTreeF7Context("emr_templatecatalog");
				tplTreeContext.setTplEntityNumber("emr_templateentity");//模板明细
				tplTreeContext.setqFilters(new QFilter("model", "=", getModelId()).toArray());
				tplTreeContext.setRootName(ResManager.loadKDString("模板分类", "EmrDataPermF7Plugin_3", "epm-emr-formplugin", new Object[0]));
				tplTreeContext.setOrderby("sequence");
				tplTreeContext.setEntityQfilter(new QFilter("model", "=", getModelId()));
				tplTreeContext.addTreeBooleanProp(true, TreePropEnum.TREEVIEW_Multi);
				tplTreeContext.addTreeBooleanProp(false, TreePropEnum.DEFAULT_SELECT_ROOT );
				// Focus starts on the stored id, but for a template entity that id is a group, so
				// it is replaced below by a version record id of that group, the last one if
				// several are returned.
				tplTreeContext.setFocusTreeId(permMemberBean.getMemberid());
				//版本处理
				if (tplTreeContext.getTplEntityNumber().equals(permMemberBean.getEntityNumber())) {
		             Collection<DynamicObject> tpldys = TemplateVersionHelper.versionControlFilter(tplTreeContext.getTplEntityNumber(), new QFilter[] {new QFilter("group", "=", IDUtils.toLong(permMemberBean.getMemberid()))});
					 if (!CollectionUtils.isEmpty(tpldys)) {
						 tpldys.forEach(e1->tplTreeContext.setFocusTreeId(e1.getString("id")));	
					}
				}

				FormShowParameter formShowParameter = new FormShowParameter();
				formShowParameter.setFormId("emr_template_f8_inh");
				// The tree context is passed serialized to bytes together with the tree builder
				// class name.
				formShowParameter.setCustomParam("contextcache", ObjectSerialUtil.toByteSerialized(tplTreeContext));
				formShowParameter.setCustomParam("treeBuilderClassName", VersionTplTreeBuilder.class.getName());
				formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
				formShowParameter.setParentPageId(this.getView().getPageId());
				// The callback carries key as its action id, which closedCallBack uses to find the
				// column.
				formShowParameter.setCloseCallBack(new CloseCallBack(this, key));
				this.getView().showForm(formShowParameter);

				return;
			}

			// Other columns open the member F7 for this column's dimension, ordered by longnumber
			// and showing number and name, with views, custom properties and multiple selection
			// enabled.
			MemberF7Parameter f7Param = getMemberF7Parameter(modelId, dimNumber);
			f7Param.setOrderBy("longnumber");
			f7Param.setShowCustomProperty(true);
			f7Param.setEnableView(true);
			f7Param.setShowType(ShowTypeEnum.NUMNAME.getValue());
			f7Param.setMultiSelect(true);

			// When the cell already holds a member, the picker is preselected: a property value by
			// id alone, and a normal member also with its view and saved scope.
			if (StringUtils.isNotEmpty(permMemberBean.getMemberid())) {
				try {
					Long memberId = IDUtils.toLong(permMemberBean.getMemberid());
					if ("emr_propertydefinedvalue".equals(permMemberBean.getEntityNumber())) {//对于属性成员，独立于成员树处理
                        f7Param.setSelectId(memberId);
                    } else {
                    	MemberBean member =EmrMemberCacheHelper.get(getModelId(), dimNumber).getMember(memberId);
						f7Param.setViewId(member.getViewId());
						f7Param.setSelectId(memberId);
						HashMap<Long, Integer> values = new HashMap<>();
						// The id is mapped to the scope saved in the cell.
						values.put(memberId, permMemberBean.getScope());
						f7Param.setSelectIds(values);
                    }
				} catch (Exception e) {
					// Any failure, such as an unparsable id or a member missing from the cache, is
					// only logged, and the picker still opens with whatever preselection was set
					// before the failure.
					DataRoleUtils.LOG.error(e);
				}
			}

			// The callback action id is the control key, so the result returns to this same
			// column.
			NewF7Utils.openF8(getView(), f7Param, new CloseCallBack(this, key));
		}
	}
}
