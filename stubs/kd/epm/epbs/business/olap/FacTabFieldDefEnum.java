// Replacement for the base module's cube measures: the amount, and the source of a value.
package kd.epm.epbs.business.olap;

public enum FacTabFieldDefEnum {
    FIELD_MONEY("fmoney"), FIELD_SOURCE("fsource");

    private final String field;

    FacTabFieldDefEnum(String field) {
        this.field = field;
    }

    public String getField() {
        return field;
    }
}
