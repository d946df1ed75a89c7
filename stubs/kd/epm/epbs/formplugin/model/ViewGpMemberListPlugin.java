// Replacement for the base module's view group member list plug-in: the lifecycle of its base, no behaviour of its own here.
package kd.epm.epbs.formplugin.model;

import kd.epm.epbs.formplugin.AbstractBaseListPlugin;

public class ViewGpMemberListPlugin extends AbstractBaseListPlugin {
}
