// Replacement for the base module's dimension view form plug-in: the lifecycle of its base, no behaviour of its own here.
package kd.epm.epbs.formplugin.model;

import kd.epm.epbs.formplugin.AbstractBaseFormPlugin;

public class DimensionViewFormPlugin extends AbstractBaseFormPlugin {
}
