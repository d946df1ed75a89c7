// Replacement for the base module's member picker part: the chosen members (grid and page cache) and the picker's OK.
package kd.epm.epbs.formplugin.model.memberf7;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeView;
import kd.epm.epbs.business.model.f7.MemberF7Parameter;
import kd.epm.epbs.common.enums.RangeEnum;
import kd.epm.epbs.common.model.bean.DimensionBean;
import kd.epm.epbs.common.model.bean.MemberBean;
import kd.epm.epbs.common.model.bean.ViewBean;
import kd.epm.epbs.common.model.cache.EpbsMemberCache;
import kd.epm.epbs.common.model.cache.EpbsMemberCacheHelper;
import kd.epm.epbs.common.model.cache.EpbsModelCache;
import kd.epm.epbs.common.model.cache.EpbsModelCacheHelper;
import kd.epm.epbs.formplugin.AbstractBaseFormPlugin;
import kd.epm.epbs.formplugin.member.f7.SelectedMember;
import kd.epm.epbs.formplugin.member.f7.face.IMemberF7Parameter;
import kd.epm.epbs.formplugin.model.memberf7.bean.EpbsSelectedMember;
import kd.epm.epbs.formplugin.model.memberf7.bean.MultiF7Result;
import kd.epm.epbs.formplugin.model.memberf7.face.IEpbsSelectedF7Cache;

public class EpbsMemberSelectedF7 extends AbstractBaseFormPlugin implements IMemberF7Parameter, IEpbsSelectedF7Cache {
    public static final String BTN_ADD = "btn_add";
    public static final String BTN_SURE = "btn_sure";
    public static final String BTN_REMOVE = "btn_remove";
    public static final String BTN_CLEAR = "btn_clearselected";
    public static final String ENTRY = "entryentity";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners(BTN_ADD, BTN_SURE, BTN_REMOVE, BTN_CLEAR);
    }

    /** The members the opener had chosen before are shown as chosen. */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        MemberF7Parameter parameter = loadF7Parameter(getView(), getPageCache());
        if (parameter != null) {
            EpbsMemberCache members = EpbsMemberCacheHelper.get(parameter.getModelId(), parameter.getDimensionId());
            parameter.getSelectIds().forEach((id, scope) -> {
                MemberBean member = members.getMember(id);
                if (member != null) {
                    add(member, scope == null ? RangeEnum.ONLY.getIndex() : scope);
                }
            });
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        switch (((Control) evt.getSource()).getKey()) {
            case BTN_ADD:
                addFocusedMember();
                break;
            case BTN_REMOVE:
                EntryGrid grid = getControl(ENTRY);
                remove(grid.getSelectRows());
                break;
            case BTN_CLEAR:
                getModel().deleteEntryData(ENTRY);
                cacheSelectedIds(getPageCache(), new LinkedHashMap<>());
                break;
            case BTN_SURE:
                getView().returnDataToParent(result());
                getView().close();
                break;
            default:
                break;
        }
    }

    /** Adds the member focused in the tree (not the tree's root); a single-choice picker keeps only the last one. */
    protected void addFocusedMember() {
        TreeView tree = getControl(EpbsMemberTreeF7.KEY_TREE);
        String id = tree.getTreeState().getFocusNodeId();
        MemberF7Parameter parameter = getF7FromCache(getPageCache());
        MemberBean member = id == null ? null : EpbsMemberCacheHelper.get(parameter.getModelId(), parameter.getDimensionId()).getMember(Long.valueOf(id));
        if (member != null) {
            if (!parameter.isMultiSelect()) {
                getModel().deleteEntryData(ENTRY);
                cacheSelectedIds(getPageCache(), new LinkedHashMap<>());
            }
            add(member, RangeEnum.ONLY.getIndex());
        }
    }

    protected void add(MemberBean member, int scope) {
        LinkedHashMap<String, SelectedMember> selected = getSelectedIdsFromCache(getPageCache());
        SelectedMember chosen = new SelectedMember();
        chosen.setId(member.getId());
        chosen.setNumber(member.getNumber());
        chosen.setName(member.getName());
        chosen.setScope(scope);
        chosen.setViewId(member.getViewId());
        if (selected.containsKey(chosen.getKey())) {
            return;
        }
        selected.put(chosen.getKey(), chosen);
        cacheSelectedIds(getPageCache(), selected);
        int row = getModel().createNewEntryRow(ENTRY);
        getModel().setValue("memberid", chosen.getId(), row);
        getModel().setValue("number", chosen.getNumber(), row);
        getModel().setValue("name", chosen.getName(), row);
        getModel().setValue("type", chosen.getType(), row);
        getModel().setValue("scope", chosen.getScope(), row);
        getModel().setValue("viewid", chosen.getViewId(), row);
    }

    protected void remove(int[] rows) {
        LinkedHashMap<String, SelectedMember> selected = getSelectedIdsFromCache(getPageCache());
        for (int row : rows) {
            selected.remove(getModel().getValue("type", row) + "_" + getModel().getValue("memberid", row));
        }
        cacheSelectedIds(getPageCache(), selected);
        getModel().deleteEntryRows(ENTRY, rows);
    }

    /** A single choice returned as list rows when the opener asks for ListSelectedRow, else the chosen members. */
    protected Object result() {
        MemberF7Parameter parameter = getF7FromCache(getPageCache());
        Map<String, SelectedMember> selected = getSelectedIdsFromCache(getPageCache());
        if (ListSelectedRow.class.getName().equals(parameter.getReturnClassName())) {
            ListSelectedRowCollection rows = new ListSelectedRowCollection();
            List<EpbsSelectedMember> members = selectedMembers(parameter, selected);
            for (EpbsSelectedMember m : members) {
                ListSelectedRow row = new ListSelectedRow(m.getId());
                row.setNumber(m.getNumber());
                row.setName(m.getName());
                if (parameter.isReturnAllData()) {
                    // every row also carries the member and the picker's settings: its view and float fields
                    row.getDataMap().put("selectMember", m);
                    row.getDataMap().put("viewId", m.getViewId());
                    row.getDataMap().put("viewNumber", m.getViewNumber());
                    for (String field : new String[]{"chkfloat", "chkaddnew", "parent"}) {
                        if (getModel().getDataEntityType().getProperty(field) != null) {
                            row.getDataMap().put(field, getModel().getValue(field));
                        }
                    }
                }
                rows.add(row);
            }
            return rows;
        }
        EpbsModelCache model = EpbsModelCacheHelper.get(parameter.getModelId());
        MultiF7Result result = new MultiF7Result();
        result.getSelectedMemberList().addAll(selectedMembers(parameter, selected));
        result.setViewId(parameter.getViewId());
        ViewBean view = parameter.getViewId() == null ? null : model.getViewById(parameter.getViewId());
        result.setViewNumber(view == null ? null : view.getNumber());
        return result;
    }

    private static List<EpbsSelectedMember> selectedMembers(MemberF7Parameter parameter, Map<String, SelectedMember> selected) {
        EpbsModelCache model = EpbsModelCacheHelper.get(parameter.getModelId());
        DimensionBean dim = model.getDimensionById(parameter.getDimensionId());
        EpbsMemberCache members = EpbsMemberCacheHelper.get(parameter.getModelId(), parameter.getDimensionId());
        List<EpbsSelectedMember> list = new ArrayList<>();
        for (SelectedMember m : selected.values()) {
            EpbsSelectedMember member = new EpbsSelectedMember();
            member.setId(m.getId());
            member.setNumber(m.getNumber());
            member.setName(m.getName());
            member.setType(m.getType());
            member.setScope(m.getScope());
            member.setViewId(m.getViewId());
            member.setDimId(dim.getId());
            member.setDimName(dim.getName());
            ViewBean view = model.getViewById(m.getViewId());
            member.setViewNumber(view == null ? null : view.getNumber());
            MemberBean bean = members.getMember(m.getId());
            MemberBean parent = bean == null ? null : members.getMember(bean.getParentId());
            member.setParentNumber(parent == null ? null : parent.getNumber());
            member.setLongNumber(bean == null ? null : bean.getLongNumber());
            list.add(member);
        }
        return list;
    }
}
