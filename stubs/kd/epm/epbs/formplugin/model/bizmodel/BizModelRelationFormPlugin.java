// Replacement for the base module's business model relation field form plug-in: its member picker and the members chosen in it.
package kd.epm.epbs.formplugin.model.bizmodel;

import kd.epm.epbs.formplugin.model.AbstractMemberScopeFormPlugin;

public abstract class BizModelRelationFormPlugin extends AbstractMemberScopeFormPlugin {
}
