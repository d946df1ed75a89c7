// Replacement for the base module's business model form plug-in: the lifecycle of its base, no behaviour of its own here.
package kd.epm.epbs.formplugin.model.bizmodel;

import kd.epm.epbs.formplugin.AbstractBaseFormPlugin;

public class BizModelUniquecheckFormPlugin extends AbstractBaseFormPlugin {
}
