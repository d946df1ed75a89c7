/*
 * Subclasses DimensionViewFormPlugin with no overrides, so every behaviour is inherited unchanged.
 */
package kd.epm.emr.formplugin;

import kd.epm.epbs.formplugin.model.DimensionViewFormPlugin;

public class EmrDimensionViewFormPlugin extends DimensionViewFormPlugin {
}
