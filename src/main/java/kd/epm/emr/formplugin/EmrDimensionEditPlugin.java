/*
 * Subclasses DimensionEditPlugin with no overrides, so every behaviour is inherited unchanged.
 */
package kd.epm.emr.formplugin;

import kd.epm.epbs.formplugin.model.DimensionEditPlugin;

public class EmrDimensionEditPlugin extends DimensionEditPlugin {
}
