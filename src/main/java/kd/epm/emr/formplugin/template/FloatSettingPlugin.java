/*
 * Supplies the float setting form's member selection parameters, built from the model and
 * dimension ids, and a template member service obtained for the current model id.
 */
package kd.epm.emr.formplugin.template;

import kd.epm.emr.business.model.f7.EmrMemberF7Parameter;
import kd.epm.emr.business.template.service.impl.TemplateMemberServiceImpl;
import kd.epm.emr.formplugin.template.service.EmrTemplateMemberService;
import kd.epm.epbs.business.model.f7.MemberF7Parameter;

public class FloatSettingPlugin extends AbstractFloatSettingPlugin {

    @Override
    public MemberF7Parameter getMemberF7Parameter(long modelId, Long dimensionId) {
        return new EmrMemberF7Parameter(modelId, dimensionId);
    }

    @Override
    public TemplateMemberServiceImpl getTemplateMemberService() {
        return EmrTemplateMemberService.getInstance(getModelId());
    }
}
