// Replacement for the base module's property definition list plug-in: the lifecycle of its base, no behaviour of its own here.
package kd.epm.epbs.formplugin.model.prop;

import kd.epm.epbs.formplugin.AbstractBaseListPlugin;

public class PropertyDefinedListPlugin extends AbstractBaseListPlugin {
}
