/*
 * Adds no members; all behaviour comes from EpbsPeriodMemberTreeF7.
 */
package kd.epm.emr.formplugin.memberf7;

import kd.epm.epbs.formplugin.model.memberf7.EpbsPeriodMemberTreeF7;

public class EmrPeriodMemberTreeF7 extends EpbsPeriodMemberTreeF7 {
    
}
