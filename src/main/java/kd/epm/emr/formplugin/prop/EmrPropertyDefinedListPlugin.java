/*
 * Property definition list plugin that keeps PropertyDefinedListPlugin behaviour unchanged.
 */
package kd.epm.emr.formplugin.prop;

import kd.epm.epbs.formplugin.model.prop.PropertyDefinedListPlugin;

public class EmrPropertyDefinedListPlugin extends PropertyDefinedListPlugin {
}
