// Replacement for the base module's member picker category: a member or a property value.
package kd.epm.epbs.common.enums;

public enum RangeF7PropertyCataEnum {
    Member("1"), Property("2");

    private final String index;

    RangeF7PropertyCataEnum(String index) {
        this.index = index;
    }

    public String getIndex() {
        return index;
    }
}
