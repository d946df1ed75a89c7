/*
 * Subclasses BizModelPriorityFormPlugin with no overrides, so every behaviour is inherited
 * unchanged.
 */
package kd.epm.emr.formplugin.bizmodel;

import kd.epm.epbs.formplugin.model.bizmodel.BizModelPriorityFormPlugin;

public class EmrBizModelPriorityFormPlugin extends BizModelPriorityFormPlugin {

}
