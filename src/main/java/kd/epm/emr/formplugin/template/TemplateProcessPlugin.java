/*
 * Customizes the emr template process form: it supplies the member service, the area-model
 * selection form and the relation-model entity key, and overrides the F7 member picker for area
 * views. Before opening the picker, beforeF7SelectForAreaView may rebuild the select event around
 * the control's current member id. It then resolves the dimension from the control key and picks a
 * view id for the picker. The event is stored as a custom parameter on this form, and a
 * CloseCallBack keyed by the control key is registered for the picker result.
 */
package kd.epm.emr.formplugin.template;

import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.epm.emr.business.template.EmrTemplateInfo;
import kd.epm.emr.business.template.dimension.IDimension;
import kd.epm.emr.business.template.service.impl.TemplateMemberServiceImpl;
import kd.epm.emr.business.template.viewpointdim.IViewPointDimensionEntry;
import kd.epm.emr.formplugin.template.service.EmrTemplateMemberService;
import kd.epm.epbs.business.model.f7.MemberF7Parameter;
import kd.epm.epbs.common.util.IDUtils;

import org.apache.commons.collections4.MapUtils;

public class TemplateProcessPlugin extends AbstractTemplateProcessPlugin<EmrTemplateInfo> {

    @Override
    public void afterF7Select(AfterF7SelectEvent e) {
        // Only delegates to the base handling.
        super.afterF7Select(e);
    }

    /**
     * 处理区域视图的特殊场景
     */
    @Override
    public void beforeF7SelectForAreaView(BeforeF7SelectEvent e) {

        String f7Key = e.getProperty()
            .getName();

        //如果控件有值成员 用该成员去过滤
        Map<String, String> idNumberName = getDynamicPageHelper()
            .getDimMemberValueMap(f7Key);
        BeforeF7SelectEvent beforeF7SelectEvent = e;
        // When the control already holds a member, a new click event pinned to that member's id is
        // built, carrying over the original show parameter and custom filters; otherwise the
        // incoming event is used unchanged.
        if (MapUtils.isNotEmpty(idNumberName)
            && e.getSource() instanceof BasedataEdit) {
            beforeF7SelectEvent = new BeforeF7SelectEvent(
                (BasedataEdit) e.getSource(), 0, IDUtils.toLong(idNumberName.get("id")), "click");
            beforeF7SelectEvent.setFormShowParameter(e.getFormShowParameter());
            beforeF7SelectEvent.setCustomQFilters(e.getCustomQFilters());
        }

        String dimNumber = (String) getDynamicPageHelper().getPointBySign(f7Key)
            .get("number");

        IDimension dimension = getDimByNumber(dimNumber);
        // An unknown dimension number opens no picker at all.
        if (null != dimension) {

            // F7参数
            MemberF7Parameter p = getTemplateMemberService().getMemberF7Parameter(dimension.getNumber(), getBizModelId());
            //根据过滤条件获取基准视图
            Long viewId = getMemberF7ViewId(f7Key);
            // View id order: first getMemberF7ViewId, then the first area view point of the same
            // dimension that has a member. If neither gives an id, the view id is left as
            // getMemberF7Parameter set it.
            if (IDUtils.isNull(viewId)) {
                //默认值视图
                for (IViewPointDimensionEntry avp : getAreaViewPoints()) {
                    if (dimNumber.equals(avp.getDimension()
                        .getNumber()) && avp.getMember() != null) {
                        viewId = avp.getMember()
                            .getViewId();
                        break;
                    }
                }
            }
            if(IDUtils.isNotNull(viewId)){
                p.setViewId(viewId);
            }
            p.setViewSign(f7Key);
            // Whichever event was chosen above, rebuilt or original, is the one stored under this
            // key before the picker opens.
            this.getView().getFormShowParameter().setCustomParam("BeforeF7SelectEvent", beforeF7SelectEvent);
            getTemplateMemberService().openSingleF7ForAreaView(getDimByNumber(dimNumber), p, new CloseCallBack(this, f7Key), this.getView());
        }

    }

    @Override
    public TemplateMemberServiceImpl getTemplateMemberService() {

        // The service is fetched per call for the current model id.
        return EmrTemplateMemberService.getInstance(this.getModelId());
    }

    @Override
    protected String getSelectAreaModelForm() {
        return "emr_selectareamodel";
    }

    @Override
    protected String getRelationModelEntity() {
        return "emr_relationmodelentity";
    }

}
