/*
 * Mutable bean for a dimension: its number, name and uqCode, plus the list of members added to it.
 */
package kd.epm.emr.common.spread.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Dimension implements IDimension, Serializable {
    private static final long serialVersionUID = 1L;
    private String number;
    private String name;
    private String uqCode;
    /**
     * Starts empty, so addMember works on a fresh instance; getMembers returns this same list, not
     * a copy, so changes through it show here.
     */
    private List<IDimMember> members = new ArrayList<>();

    public Dimension() {
    }

    public Dimension(String number, String name, String uqCode) {
        this.number = number;
        this.name = name;
        this.uqCode = uqCode;
    }

    @Override
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getUqCode() {
        return uqCode;
    }

    public void setUqCode(String uqCode) {
        this.uqCode = uqCode;
    }

    @Override
    public List<IDimMember> getMembers() {
        return members;
    }

    public void setMembers(List<IDimMember> members) {
        this.members = members;
    }

    /**
     * There is no duplicate check, so adding one member twice lists it twice.
     */
    @Override
    public void addMember(IDimMember member) {
        members.add(member);
    }
}
