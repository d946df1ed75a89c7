/*
 * Adds no members; all behaviour comes from YearMemberAddFormPlugin.
 */
package kd.epm.emr.formplugin.dimension;

import kd.epm.epbs.formplugin.model.YearMemberAddFormPlugin;

public class EmrYearMemberAddFormPlugin extends YearMemberAddFormPlugin {
}
