/*
 * Report processing form plugin in which every cell uses the default data type and each tab's
 * content is loaded from its template model through an inner provider. Template members come from
 * the model-scoped member service. The page and viewpoint dimensions of the filter view feed both
 * the flex panel list and the report context, where each entity-type dimension contributes its
 * first member. Member F7 results arriving in closedCallBack are cached per action id and written
 * back as that field's value.
 */
package kd.epm.emr.formplugin.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.form.IPageCache;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.util.StringUtils;
import kd.epm.emr.business.template.EmrTemplateInfo;
import kd.epm.emr.business.template.ITemplateModel;
import kd.epm.emr.business.template.ReportContext;
import kd.epm.emr.business.template.service.ITemplateMemberService;
import kd.epm.emr.common.model.cache.EmrModelCacheHelper;
import kd.epm.emr.common.spread.model.IDimMember;
import kd.epm.emr.common.spread.model.IDimension;
import kd.epm.emr.formplugin.report.multi.IReportTabModelDataProvider;
import kd.epm.emr.formplugin.report.multi.ReportTabInfo;
import kd.epm.emr.formplugin.report.multi.ReportTabModel;
import kd.epm.emr.formplugin.template.service.EmrTemplateMemberService;
import kd.epm.epbs.common.cache.EpbsThreadCache;
import kd.epm.epbs.common.enums.DataTypeEnum;
import kd.epm.epbs.common.enums.model.DimTypeEnum;
import kd.epm.epbs.common.model.bean.DimensionBean;
import kd.epm.epbs.common.model.bean.MemberBean;
import kd.epm.epbs.common.model.bean.relation.RelationBaseEntityObject;
import kd.epm.epbs.common.util.IDUtils;
import kd.epm.epbs.formplugin.model.memberf7.bean.EpbsSelectedMember;
import kd.epm.epbs.formplugin.model.memberf7.bean.MultiF7Result;

import org.apache.commons.collections4.CollectionUtils;

public class EmrReportProcessPlugin extends AbstractReportProcessPlugin<EmrTemplateInfo> {

    @Override
    protected DataTypeEnum getCellDataType(Map<String, String> dimMembers) {
        // The passed dimension members are ignored, so every cell gets DEFAULT.
        return DataTypeEnum.DEFAULT;
    }

    @Override
    protected IReportTabModelDataProvider getTabModelDataProvider() {

        return new EmrReportTabModelDataProvider();
    }

    @Override
    public ITemplateMemberService getTemplateMemberService() {

        return EmrTemplateMemberService.getInstance(this.getModelId());
    }

    /**
     * Non-static inner class, so it can reach the outer plugin's template service and template
     * class.
     */
    class EmrReportTabModelDataProvider implements IReportTabModelDataProvider {

        @Override
        public ReportTabModel query4Cache(ReportTabInfo tab, IPageCache cache) {

            ReportTabModel reportTabModel = new ReportTabModel(tab.getTabKey(), cache);

            // The tab's template id is converted to Long with IDUtils before the lookup.
            ITemplateModel template = getTemplateService().getTemplateModel(getTemplateClass(),
                    IDUtils.toLong(tab.getTemplateId()));

            String spreadSerial = null;
            String spreadJson = null;
            boolean isFromTemplateModel = false;

            // spreadJson is still null at this point, so this branch runs and both values come
            // from the template base info.
            if (StringUtils.isEmpty(spreadJson)) {
                spreadJson = template.getTemplateBaseInfo().getSpreadJson();
                spreadSerial = template.getTemplateBaseInfo().getData();
                isFromTemplateModel = true;
            }

            // isFromTemplateModel is true here, so false is passed as the last argument; the third
            // argument is null.
            reportTabModel.initReportTabModel(spreadJson, spreadSerial, null, !isFromTemplateModel);

            reportTabModel.setTemplateModel(template);

            return reportTabModel;
        }
    }

    @Override
    public List<String> getDimsForFlexPanelAp() {
        List<String> dims = new ArrayList<>(16);
        // Page-domain dimensions come first and viewpoint ones after, so with 3 page and 2
        // viewpoint dimensions the result holds all 3 page numbers plus the first viewpoint
        // number.
        List<IDimension> dimensions = new LinkedList<>(this.getSheetManager().getFilterView()
                .getPageDomain().getDimensions());
        dimensions.addAll(this.getSheetManager().getFilterView()
                .getViewPointDomain().getDimensions());
        // 前端最多取四个
        for (IDimension dimension : dimensions) {
            dims.add(dimension.getNumber());
            // Stops at four numbers; fewer dimensions give a shorter list, and none give an empty
            // list.
            if (dims.size() == 4) {
                break;
            }
        }
        return dims;
    }

    /**
     * Collects the numbers of the model's dimensions of the given type and returns an empty set
     * when the model cache holds none.
     */
    private Set<String> getDimNumsByDimType(DimTypeEnum dimTypeEnum) {
        Set<String> dimNums = new HashSet<>(16);
        List<DimensionBean> dimensionBeans = EmrModelCacheHelper.get(this.getModelId()).getDimensionsByDimType(dimTypeEnum);
        if (CollectionUtils.isNotEmpty(dimensionBeans)) {
            dimensionBeans.forEach(d -> dimNums.add(d.getNumber()));
        }
        return dimNums;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // Only action ids for which getDimNumBySign yields a dimension number are handled here;
        // all others get just the base handling.
        if (StringUtils.isNotEmpty(getDimNumBySign(actionId))) {
            MultiF7Result multiF7Result = (MultiF7Result) closedCallBackEvent.getReturnData();
            if (multiF7Result != null && CollectionUtils.isNotEmpty(multiF7Result.getSelectedMemberList())) {
                // The view id and member id are cached under keys built from the action id plus a
                // sign suffix.
                this.cacheBySign(actionId, IReportConstant.VIEWID_SIGN, multiF7Result.getViewId());
                //缓存一个维度一个成员
                List<EpbsSelectedMember> selectedMembers = multiF7Result.getSelectedMemberList();
                // Only the first selected member is kept, one member per dimension, even when
                // several were returned.
                this.cacheBySign(actionId, IReportConstant.MEMBERID_SIGN, selectedMembers.get(0).getId());
                this.setValue(actionId, selectedMembers.get(0).getId());
            }
        }
    }

    @Override
    public ReportContext getReportContext() {
        ReportContext context = new ReportContext(this.getModelId(), this.getBizModelId());

        // Entity-type dimension numbers decide which filter dimensions enter the main dimension
        // member map.
        Set<String> mainEntityDimNums = this.getDimNumsByDimType(DimTypeEnum.Entity);
        List<IDimension> dimensions = new LinkedList<>(this.getSheetManager().getFilterView()
                .getPageDomain().getDimensions());
        dimensions.addAll(this.getSheetManager().getFilterView()
                .getViewPointDomain().getDimensions());

        Map<String, RelationBaseEntityObject> map = new HashMap<>(16);
        for (IDimension d : dimensions) {
            // Dimensions without members are skipped; for the others only the first member is
            // used.
            if (mainEntityDimNums.contains(d.getNumber()) && CollectionUtils.isNotEmpty(d.getMembers())) {
                IDimMember member = d.getMembers().get(0);
                // The member bean is looked up by model, dimension number, member view number and
                // member number; when none is found, that dimension stays out of the map.
                MemberBean memberBean = EpbsThreadCache.findMemberBeanByNum(this.getModelId(),
                        d.getNumber(), member.getViewNumber(), member.getNumber());
                if (memberBean != null) {
                    RelationBaseEntityObject object = new RelationBaseEntityObject();
                    object.loadSimpleDynamicObject(memberBean);
                    map.put(d.getNumber(), object);
                }
            }
        }
        context.setMainDimMemMap(map);
        // The template number and sheet name are read from the current template model and active
        // sheet.
        context.setTemplateNum(this.getTemplateModel().getTemplateBaseInfo().getNumber());
        context.setSheetName(this.getSheetManager().getSheet().getSheetName());
        return context;
    }

}
