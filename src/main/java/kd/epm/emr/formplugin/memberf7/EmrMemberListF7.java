/*
 * Adds no members; all behaviour comes from EpbsMemberListF7.
 */
package kd.epm.emr.formplugin.memberf7;

import kd.epm.epbs.formplugin.model.memberf7.EpbsMemberListF7;

public class EmrMemberListF7 extends EpbsMemberListF7 {
    
}
