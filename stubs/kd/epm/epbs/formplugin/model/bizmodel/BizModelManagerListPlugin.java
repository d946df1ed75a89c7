// Replacement for the base module's business model manager list plug-in: the lifecycle of its base, no behaviour of its own here.
package kd.epm.epbs.formplugin.model.bizmodel;

import kd.epm.epbs.formplugin.AbstractBaseListPlugin;

public class BizModelManagerListPlugin extends AbstractBaseListPlugin {
}
