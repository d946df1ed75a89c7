package kd.epm.emr.common.spread.model;

import java.io.Serializable;

/** What the spread's status bar shows: the selected cell's text. */
public class StatusBarModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private String cellNameStr;

    public String getCellNameStr() {
        return cellNameStr;
    }

    /**
     * Stored as given, null included; nothing here formats the text.
     */
    public void setCellNameStr(String cellNameStr) {
        this.cellNameStr = cellNameStr;
    }
}
