package kd.epm.emr.common.spread.domain.view.event;

/** Told before and after a spread action is applied to the sheet model. */
public interface ISpreadListener {
    /**
     * Called before the model changes; a listener may cancel the action through setCancel on the
     * event.
     */
    void doBeforeNotify(NotifyEvent event);

    void doAfterNotify(NotifyEvent event);
}
