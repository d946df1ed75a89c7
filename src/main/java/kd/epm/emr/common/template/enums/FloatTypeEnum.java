package kd.epm.emr.common.template.enums;

/** Where a data area floats: not at all, on rows, on columns, or both. */
public enum FloatTypeEnum {
    /**
     * ROWCOL's value 3 is ROW's 1 plus COL's 2.
     */
    NONE(0), ROW(1), COL(2), ROWCOL(3);

    private final int val;

    FloatTypeEnum(int val) {
        this.val = val;
    }

    public int getVal() {
        return val;
    }
}
