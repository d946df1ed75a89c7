package kd.epm.emr.common.spread.domain.view.event;

/** Told once a spread action has been handled, e.g. to send the collected client commands. */
public interface IAfterEventHandle {
    /**
     * Receives the action that was handled, so one handler can serve several actions.
     */
    void afterSpreadEventHandle(EventConstant.ActionName actionName);
}
