/*
 * Subclasses ViewGpMemberListPlugin with no overrides, so every behaviour is inherited unchanged.
 */
package kd.epm.emr.formplugin;

import kd.epm.epbs.formplugin.model.ViewGpMemberListPlugin;

public class EmrViewGpMemberListPlugin extends ViewGpMemberListPlugin {
}
