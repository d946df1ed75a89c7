/*
 * Adds no members; all behaviour comes from EpbsPeriodMemberSelectedF7.
 */
package kd.epm.emr.formplugin.memberf7;

import kd.epm.epbs.formplugin.model.memberf7.EpbsPeriodMemberSelectedF7;

public class EmrPeriodMemberSelectedF7 extends EpbsPeriodMemberSelectedF7 {
    
}
