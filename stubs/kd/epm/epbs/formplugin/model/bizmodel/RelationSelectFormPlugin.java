// Replacement for the base module's linkage relation select form plug-in: its member picker and the members chosen in it.
package kd.epm.epbs.formplugin.model.bizmodel;

import kd.epm.epbs.formplugin.model.AbstractMemberScopeFormPlugin;

public abstract class RelationSelectFormPlugin extends AbstractMemberScopeFormPlugin {
}
