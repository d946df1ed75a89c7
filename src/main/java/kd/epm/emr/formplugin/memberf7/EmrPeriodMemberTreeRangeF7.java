/*
 * Adds no members; all behaviour comes from EpbsPeriodMemberTreeRangeF7.
 */
package kd.epm.emr.formplugin.memberf7;

import kd.epm.epbs.formplugin.model.memberf7.EpbsPeriodMemberTreeRangeF7;

public class EmrPeriodMemberTreeRangeF7 extends EpbsPeriodMemberTreeRangeF7 {
    
}
