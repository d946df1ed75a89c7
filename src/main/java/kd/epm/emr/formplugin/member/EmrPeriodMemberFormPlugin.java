/*
 * Adds no members; all behaviour comes from PeriodMemberFormPlugin.
 */
package kd.epm.emr.formplugin.member;

import kd.epm.epbs.formplugin.model.PeriodMemberFormPlugin;

public class EmrPeriodMemberFormPlugin extends PeriodMemberFormPlugin {
}
