package kd.epm.emr.common.spread.domain.view.event;

import java.util.EventObject;

/**
 * A spread action told to its listeners: the source (the cell, selection or row/column request),
 * an optional parameter, and whether a listener cancelled it.
 */
public class NotifyEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final EventConstant.ActionName actionName;
    private final Object param;
    /**
     * Starts null.
     */
    private Object checkParam;
    private boolean cancel;

    /**
     * The source must not be null; EventObject rejects a null source.
     */
    public NotifyEvent(Object source, EventConstant.ActionName actionName, Object param) {
        super(source);
        this.actionName = actionName;
        this.param = param;
    }

    /**
     * The parameter is left null.
     */
    public NotifyEvent(Object source, EventConstant.ActionName actionName) {
        this(source, actionName, null);
    }

    public EventConstant.ActionName getActionName() {
        return actionName;
    }

    public Object getParam() {
        return param;
    }

    /** What a before-listener found when checking the action (e.g. a message). */
    public Object getCheckParam() {
        return checkParam;
    }

    /**
     * False until a listener sets it.
     */
    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
