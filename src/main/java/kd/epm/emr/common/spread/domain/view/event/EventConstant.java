package kd.epm.emr.common.spread.domain.view.event;

public interface EventConstant {
    /** The spread actions that listeners register for. */
    enum ActionName {
        /**
         * These are the EnumMap keys in SpreadEventChain, so each action has at most one listener
         * per phase.
         */
        UPDATE_VALUE, UPDATE_MULVALUE, UPDATE_FORMULA, UPDATE_MULFORMULA, CELL_SELECT, ADD_ROW, ADD_COL,
        REMOVE_ROW, REMOVE_COL, INSERT_COPIED_CELL
    }
}
