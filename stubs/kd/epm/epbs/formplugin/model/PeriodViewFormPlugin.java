// Replacement for the base module's period view form plug-in: the lifecycle of its base, no behaviour of its own here.
package kd.epm.epbs.formplugin.model;

import kd.epm.epbs.formplugin.AbstractBaseFormPlugin;

public class PeriodViewFormPlugin extends AbstractBaseFormPlugin {
}
