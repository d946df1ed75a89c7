/*
 * Pairs one cell style with the list of areas it applies to, the unit that setCellStyle sends to
 * the client.
 */
package kd.epm.emr.common.spread.command.style;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.epm.emr.common.spread.command.rangedefined.CellArea;

/** A style for some blocks of cells. */
public class AreasStyle implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Starts as an empty list. setRange may replace it with any list, null included.
     */
    private List<CellArea> range = new ArrayList<>();
    private CellStyleInfo style;

    public List<CellArea> getRange() {
        return range;
    }

    public void setRange(List<CellArea> range) {
        this.range = range;
    }

    public CellStyleInfo getStyle() {
        return style;
    }

    public void setStyle(CellStyleInfo style) {
        this.style = style;
    }
}
