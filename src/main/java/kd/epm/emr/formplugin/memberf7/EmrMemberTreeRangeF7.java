/*
 * Adds no members; all behaviour comes from EpbsMemberTreeRangeF7.
 */
package kd.epm.emr.formplugin.memberf7;

import kd.epm.epbs.formplugin.model.memberf7.EpbsMemberTreeRangeF7;

public class EmrMemberTreeRangeF7 extends EpbsMemberTreeRangeF7 {
    
}
