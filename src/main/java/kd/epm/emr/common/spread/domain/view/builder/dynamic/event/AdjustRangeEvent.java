package kd.epm.emr.common.spread.domain.view.builder.dynamic.event;

/**
 * One row or column insert (step > 0) or delete (step < 0) at a position, to be applied to the
 * data areas: operation 0 is rows, 1 columns; a delete of step -n removes the n rows or columns from
 * the position on.
 */
public class AdjustRangeEvent {
    private final int position;
    private final int operation;
    private final int step;
    private final boolean check;
    private final boolean rev;

    /**
     * Position 5 with step -2 removes 5 and 6; with step 2 it inserts two at 5.
     */
    public AdjustRangeEvent(int position, int operation, int step, boolean check, boolean rev) {
        this.position = position;
        this.operation = operation;
        this.step = step;
        this.check = check;
        this.rev = rev;
    }

    public int getPosition() {
        return position;
    }

    public boolean isRow() {
        // Any operation other than 0 counts as columns.
        return operation == 0;
    }

    public int getStep() {
        return step;
    }

    public boolean isCheck() {
        return check;
    }

    public boolean isRev() {
        return rev;
    }
}
