// Replacement for the base module's property value member: a value of a member property, picked as a member.
package kd.epm.epbs.common.model;

import java.io.Serializable;

public class PropertyValueEntry implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String propNum;
    private final String number;

    public PropertyValueEntry(String propNum, String number) {
        this.propNum = propNum;
        this.number = number;
    }

    public String getPropNum() {
        return propNum;
    }

    public String getNumber() {
        return number;
    }
}
