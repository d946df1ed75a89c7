/*
 * Adds no members; all behaviour comes from EpbsMemberTreeF7.
 */
package kd.epm.emr.formplugin.memberf7;

import kd.epm.epbs.formplugin.model.memberf7.EpbsMemberTreeF7;

public class EmrMemberTreeF7 extends EpbsMemberTreeF7 {
    
}
