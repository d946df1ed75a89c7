/*
 * Property definition form plugin that builds the member F7 parameter from the chosen reference
 * dimension.
 */
package kd.epm.emr.formplugin.prop;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.epm.emr.business.model.f7.EmrMemberF7Parameter;
import kd.epm.epbs.formplugin.model.prop.PropertyDefinedFormPlugin;

public class EmrPropertyDefinedFormPlugin extends PropertyDefinedFormPlugin {

    @Override
    protected EmrMemberF7Parameter getMemberF7Paramter() {
        DynamicObject refDimension = (DynamicObject) getModel().getValue("refdimension");
        // Without a reference dimension, a tip is shown and null is returned instead of a
        // parameter.
        if (refDimension == null) {
            getView().showTipNotification(ResManager.loadKDString("请选择维度。", "EmrPropertyDefinedFormPlugin_0",
                    "epm-emr-formplugin", new Object[] {}));
            return null;
        }
        // Limits member selection to the current model and the referenced dimension's id.
        return new EmrMemberF7Parameter(this.getModelId(), refDimension.getLong("id"));
    }
}
