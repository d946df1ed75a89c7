/*
 * Subclasses BizModelUniquecheckFormPlugin with no overrides, so every behaviour is inherited
 * unchanged.
 */
package kd.epm.emr.formplugin.bizmodel;

import kd.epm.epbs.formplugin.model.bizmodel.BizModelUniquecheckFormPlugin;

public class EmrBizModelUniquecheckFormPlugin extends BizModelUniquecheckFormPlugin{
}
