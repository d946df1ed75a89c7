/*
 * Supplies the member selector parameter for relation editing, built from the current model id and
 * the form's dimension_id value.
 */
package kd.epm.emr.formplugin.bizmodel;

import kd.epm.emr.business.model.f7.EmrMemberF7Parameter;
import kd.epm.epbs.common.member.f7.AbstractMemberF7Parameter;
import kd.epm.epbs.formplugin.model.bizmodel.BizModelRelationFormPlugin;

public class EmrBizModelRelationFormPlugin extends BizModelRelationFormPlugin{
	protected AbstractMemberF7Parameter getMemberF7Paramter(){
		// A null value makes toString throw, and text that is not a whole number makes parseLong
		// throw NumberFormatException.
		Long dimensionId = Long.parseLong(getView().getModel().getValue("dimension_id").toString());
		return new EmrMemberF7Parameter(Long.valueOf(getModelId()),dimensionId);
	}

}
