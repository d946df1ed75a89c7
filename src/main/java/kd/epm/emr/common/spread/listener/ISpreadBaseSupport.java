package kd.epm.emr.common.spread.listener;

import kd.epm.emr.common.spread.domain.view.SpreadSelector;

/** A plug-in with a spread: told the cells the user selected. */
public interface ISpreadBaseSupport {
    void setSpreadSelector(SpreadSelector selector);
}
