// Replacement for the base module's model list plug-in: the lifecycle of its base, no behaviour of its own here.
package kd.epm.epbs.formplugin.bd.model;

import kd.epm.epbs.formplugin.AbstractBaseListPlugin;

public class ModelListPlugin extends AbstractBaseListPlugin {
}
