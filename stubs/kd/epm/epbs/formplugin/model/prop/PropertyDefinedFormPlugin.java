// Replacement for the base module's property definition form plug-in: its member picker and the members chosen in it.
package kd.epm.epbs.formplugin.model.prop;

import kd.epm.epbs.formplugin.model.AbstractMemberScopeFormPlugin;

public abstract class PropertyDefinedFormPlugin extends AbstractMemberScopeFormPlugin {
}
