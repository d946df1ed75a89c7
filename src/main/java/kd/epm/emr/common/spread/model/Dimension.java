package kd.epm.emr.common.spread.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Dimension implements IDimension, Serializable {
    private static final long serialVersionUID = 1L;
    private final String number;
    private final String name;
    private final String uqCode;
    private final List<IDimMember> members = new ArrayList<>();

    public Dimension(String number, String name, String uqCode) {
        this.number = number;
        this.name = name;
        this.uqCode = uqCode;
    }

    @Override
    public String getNumber() {
        return number;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getUqCode() {
        return uqCode;
    }

    @Override
    public List<IDimMember> getMembers() {
        return members;
    }

    @Override
    public void addMember(IDimMember member) {
        members.add(member);
    }
}
