/*
 * Template edit plugin that, on top of the base F7 handling, restricts the template catalog picker
 * to the catalog ids returned by a manage-permission lookup for the current model.
 */
package kd.epm.emr.formplugin.template;

import java.util.Collection;

import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.epm.emr.business.dataperm.EmrBizPermContext;
import kd.epm.emr.business.dataperm.EmrBizTmpManagerPermHandler;
import kd.epm.emr.business.template.EmrTemplateInfo;
import kd.epm.epbs.business.permission.data.factory.BizPermFactory;
import kd.epm.epbs.common.enums.DataPermTypeEnum;

public class TemplateEditPlugin extends AbstractTemplateEditPlugin<EmrTemplateInfo> {

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        super.beforeF7Select(evt);
        String itemKey = ((BasedataEdit)evt.getSource()).getKey();

        if( "templatecatalog".equals(itemKey) ){
            // Manage-permission context on tplentity for the current model, evaluated by the
            // template manager permission handler.
            EmrBizPermContext tplentity = new EmrBizPermContext( getModelId(), "tplentity", DataPermTypeEnum.MANAGE );
            tplentity.setHandler(new EmrBizTmpManagerPermHandler());
            tplentity.setType( 2);

            Collection<Long> allBizRecords = BizPermFactory.getInstance().getBizRecords(tplentity, null);
            // A null result adds no id filter, so the picker keeps only the base restrictions.
            if( allBizRecords != null ){
                evt.getCustomQFilters().add( new QFilter("id", "in", allBizRecords) );
            }
        }
    }
}
