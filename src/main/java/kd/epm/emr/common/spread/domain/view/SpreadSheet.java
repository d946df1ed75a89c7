package kd.epm.emr.common.spread.domain.view;

import java.io.Serializable;

/** A sheet of the spread by its index and name. */
public class SpreadSheet implements Serializable {
    private static final long serialVersionUID = 1L;
    private int sheetIndex;
    private String sheetName;

    /**
     * The index and name are kept as given; neither is checked or changed here.
     */
    public SpreadSheet(int sheetIndex, String sheetName) {
        this.sheetIndex = sheetIndex;
        this.sheetName = sheetName;
    }

    public String getSheetName() {
        return sheetName;
    }
}
