/*
 * Adds no members; all behaviour comes from EpbsMemberRangeF7.
 */
package kd.epm.emr.formplugin.memberf7;

import kd.epm.epbs.formplugin.model.memberf7.EpbsMemberRangeF7;

public class EmrMemberRangeF7 extends EpbsMemberRangeF7 {
    
}
