/*
 * Dimension-setting plugin for this module. It supplies the member service for the current model,
 * narrows the business-model picker with model, enable, type and optional business-domain filters,
 * and accepts a control key only if the base check passes and the key starts with emr_.
 */
package kd.epm.emr.formplugin.template;

import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.epm.emr.business.template.service.ITemplateMemberService;
import kd.epm.emr.formplugin.template.service.EmrTemplateMemberService;
import kd.epm.epbs.common.util.IDUtils;

public class TemplateDimSettingPlugin extends AbstractTemplateDimSettingPlugin {

    @Override
    public ITemplateMemberService getTemplateMemberService() {
        // The service instance is obtained for the current model id.
        return EmrTemplateMemberService.getInstance(getModelId());
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        super.beforeF7Select(e);
        // Only the business-model field gets the extra filter; other F7 fields keep the base
        // behaviour.
        if( e.getProperty().getName().equals(getBizModelSign())){
            // 过滤已经启用的
            ListShowParameter param = (ListShowParameter)e.getFormShowParameter();
            // setFilter replaces the list's filter rather than combining with it, so the
            // restrictions are combined into one filter that is set once.
            QFilter filter = new QFilter("model", "=",getModelId() );
            // The restrictions are chained with and so that setFilter receives a single combined
            // filter.
            filter = filter.and( new QFilter("enable", "!=", "2" ));
            // Type 1 here, whereas the model-selection dialog uses type 2.
            filter = filter.and( new QFilter("type", "=", "1" ));
            Long bizDomainId = getBizDomainId();
            // The domain restriction applies only when a business domain id is present.
            if( IDUtils.isNotNull(bizDomainId) ){
                filter = filter.and( new QFilter("businessdomainid", "=", bizDomainId ));
            }
            param.getListFilterParameter().setFilter( filter );
        }
    }

    @Override
    public boolean checkControlKey(String controlKey){
        boolean check = super.checkControlKey(controlKey);
        // Both conditions must hold. For example, emr_x passes when the base check does, while x
        // fails.
        return check && controlKey.startsWith("emr_");
    }
}
