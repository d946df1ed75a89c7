package kd.epm.emr.common.spread.command.style;

import java.io.Serializable;

/** A cell style; only the background color is set by this module. */
public class CellStyleInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String bkc;

    /**
     * Returns this so that a style can be built in one chained expression.
     */
    public CellStyleInfo ofBkc(String color) {
        this.bkc = color;
        return this;
    }

    public String getBkc() {
        return bkc;
    }
}
