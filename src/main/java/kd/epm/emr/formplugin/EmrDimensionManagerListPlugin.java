/*
 * Inherits the dimension manager list behaviour and, after the parent's initialization, turns icon
 * visibility on.
 */
package kd.epm.emr.formplugin;

import kd.epm.epbs.formplugin.model.DimensionManagerListPlugin;

public class EmrDimensionManagerListPlugin extends DimensionManagerListPlugin{

	@Override public void initialize() {
		super.initialize();
		super.setIconVisible(true);
	}
}
