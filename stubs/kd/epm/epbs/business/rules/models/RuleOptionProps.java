// Replacement for the base module's rule option (a picked item: value, label, number).
package kd.epm.epbs.business.rules.models;

public class RuleOptionProps {
    private String value;
    private String label;
    private String number;

    public RuleOptionProps() {
    }

    public RuleOptionProps(String value, String label, String number) {
        this.value = value;
        this.label = label;
        this.number = number;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
