// Replacement for the base module's rule factor: one dimension (or relation field) of an expression and its members.
package kd.epm.epbs.business.rules.models;

import java.util.List;

public class RuleFactor {
    private String id;
    private String name;
    private String number;
    private List<RuleMember> members;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public List<RuleMember> getMembers() {
        return members;
    }

    public void setMembers(List<RuleMember> members) {
        this.members = members;
    }
}
