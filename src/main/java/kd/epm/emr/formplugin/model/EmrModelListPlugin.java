/*
 * Model list plugin that keeps the inherited ModelListPlugin behaviour unchanged.
 */
package kd.epm.emr.formplugin.model;

import kd.epm.epbs.formplugin.bd.model.ModelListPlugin;

public class EmrModelListPlugin extends ModelListPlugin {
}
