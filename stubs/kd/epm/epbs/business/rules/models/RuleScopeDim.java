// Replacement for the base module's rule scope: one dimension (or field) with the members it takes in and leaves out.
package kd.epm.epbs.business.rules.models;

import java.util.List;

public class RuleScopeDim extends RuleFactor {
    private List<RuleMember> excepts;

    public List<RuleMember> getExcepts() {
        return excepts;
    }

    public void setExcepts(List<RuleMember> excepts) {
        this.excepts = excepts;
    }
}
