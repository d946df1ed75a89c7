/*
 * Subclasses BaseMemberFormPlugin with no overrides, so every behaviour is inherited unchanged.
 */
package kd.epm.emr.formplugin;

import kd.epm.epbs.formplugin.model.BaseMemberFormPlugin;

public class EmrBaseMemberFormPlugin extends BaseMemberFormPlugin {
}
