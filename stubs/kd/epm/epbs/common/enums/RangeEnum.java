// Replacement for the base module's member range enum: which members around a chosen one a selection covers.
package kd.epm.epbs.common.enums;

public enum RangeEnum {
    ONLY(10, "成员"), CHILDREN(20, "成员及直接下级"), CHILDREN_EXCLUDE(30, "直接下级"),
    ALL(40, "成员及所有下级"), ALL_EXCLUDE(50, "所有下级"), LEAF(60, "所有明细成员");

    private final int index;
    private final String name;

    RangeEnum(int index, String name) {
        this.index = index;
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public String getIndStr() {
        return String.valueOf(index);
    }

    public String getName() {
        return name;
    }

    /** The range of this index, or null. */
    public static RangeEnum getRangeByVal(int index) {
        for (RangeEnum r : values()) {
            if (r.index == index) {
                return r;
            }
        }
        return null;
    }
}
