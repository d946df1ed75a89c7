/*
 * Subclasses BizModelManagerListPlugin with no overrides, so every behaviour is inherited
 * unchanged.
 */
package kd.epm.emr.formplugin.bizmodel;

import kd.epm.epbs.formplugin.model.bizmodel.BizModelManagerListPlugin;

public class EmrBizModelManagerListPlugin extends BizModelManagerListPlugin{

}
