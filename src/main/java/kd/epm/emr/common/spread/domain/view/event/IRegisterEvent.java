package kd.epm.emr.common.spread.domain.view.event;

/** Where listeners of spread actions are registered, one before and one after each action. */
public interface IRegisterEvent {
    void registerBeforeEvent(EventConstant.ActionName name, NotifyListener listener);

    void registerAfterEvent(EventConstant.ActionName name, NotifyListener listener);

    /**
     * Returns the listener that was removed, or null when none was registered for the action.
     */
    NotifyListener unregisterBeforeEvent(EventConstant.ActionName name);

    NotifyListener unregisterAfterEvent(EventConstant.ActionName name);
}
