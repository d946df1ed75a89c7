/*
 * Subclasses BizModelDomainFormPlugin with no overrides, so every behaviour is inherited
 * unchanged.
 */
package kd.epm.emr.formplugin.bizmodel;

import kd.epm.epbs.formplugin.model.bizmodel.BizModelDomainFormPlugin;

public class EmrBizModelDomainFormPlugin extends BizModelDomainFormPlugin {
}
