/*
 * Subclasses DimensionFormPlugin with no overrides, so every behaviour is inherited unchanged.
 */
package kd.epm.emr.formplugin;

import kd.epm.epbs.formplugin.model.DimensionFormPlugin;

public class EmrDimensionFormPlugin extends DimensionFormPlugin {
}
