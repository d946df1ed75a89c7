/*
 * Adds no members; all behaviour comes from EpbsMemberSelectedF7.
 */
package kd.epm.emr.formplugin.memberf7;

import kd.epm.epbs.formplugin.model.memberf7.EpbsMemberSelectedF7;

public class EmrMemberSelectedF7 extends EpbsMemberSelectedF7 {
    
}
