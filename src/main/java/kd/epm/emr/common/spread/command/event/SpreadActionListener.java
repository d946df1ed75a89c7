package kd.epm.emr.common.spread.command.event;

import kd.epm.emr.common.spread.domain.view.SpreadSelector;

/** A plug-in told of cell clicks and typed values in its spreads. */
public interface SpreadActionListener {
    /**
     * Both hooks do nothing by default, so a plug-in overrides only the ones it needs.
     */
    default void cellClick(SpreadSelector selector) {
    }

    default void cellValueUpdate(CellValueEvent event) {
    }
}
