// Replacement for the base module's rule expression model: the business model a factor reads or writes.
package kd.epm.epbs.business.rules.models;

public class RuleExpressionModel {
    private String id;
    private String name;
    private String number;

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
}
