/*
 * Adds no members; all behaviour comes from EpbsPeriodMemberListF7.
 */
package kd.epm.emr.formplugin.memberf7;

import kd.epm.epbs.formplugin.model.memberf7.EpbsPeriodMemberListF7;

public class EmrPeriodMemberListF7 extends EpbsPeriodMemberListF7 {
    
}
