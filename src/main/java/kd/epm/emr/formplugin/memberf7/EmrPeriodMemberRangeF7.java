/*
 * Adds no members; all behaviour comes from EpbsPeriodMemberRangeF7.
 */
package kd.epm.emr.formplugin.memberf7;

import kd.epm.epbs.formplugin.model.memberf7.EpbsPeriodMemberRangeF7;

public class EmrPeriodMemberRangeF7 extends EpbsPeriodMemberRangeF7 {
    
}
