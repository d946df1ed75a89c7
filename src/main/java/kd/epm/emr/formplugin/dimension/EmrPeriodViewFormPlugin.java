/*
 * Adds no members; all behaviour comes from PeriodViewFormPlugin.
 */
package kd.epm.emr.formplugin.dimension;

import kd.epm.epbs.formplugin.model.PeriodViewFormPlugin;

public class EmrPeriodViewFormPlugin extends PeriodViewFormPlugin {
}
