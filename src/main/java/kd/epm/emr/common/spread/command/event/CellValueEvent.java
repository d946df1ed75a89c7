package kd.epm.emr.common.spread.command.event;

import kd.epm.emr.common.spread.sheet.Cell;

/** A value typed into a cell of a spread; a listener may cancel it. */
public class CellValueEvent {
    private final Object oldValue;
    private final Object newValue;
    private final Cell cell;
    private final String source;
    /**
     * False until a listener sets it. A cancelled event stops the typed value.
     */
    private boolean cancel;

    /**
     * source is the spread key, so one listener can tell several spreads apart.
     */
    public CellValueEvent(Object oldValue, Object newValue, Cell cell, String source) {
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.cell = cell;
        this.source = source;
    }

    public Object getNewValue() {
        return newValue;
    }

    public Cell getCell() {
        return cell;
    }

    /** The key of the spread. */
    public String getSource() {
        return source;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
