/*
 * Keeps two enum-keyed maps, one for listeners of the before side and one for the after side, each
 * holding at most one listener per action name.
 */
package kd.epm.emr.common.spread.domain.view.event;

import java.util.EnumMap;
import java.util.Map;

/** One before-listener and one after-listener per action; registering again replaces it. */
public class SpreadEventChain implements IRegisterEvent {
    /**
     * EnumMap keeps its keys in the enum's declared order and throws on a null action name.
     */
    private final Map<EventConstant.ActionName, NotifyListener> before = new EnumMap<>(EventConstant.ActionName.class);
    private final Map<EventConstant.ActionName, NotifyListener> after = new EnumMap<>(EventConstant.ActionName.class);

    @Override
    public void registerBeforeEvent(EventConstant.ActionName name, NotifyListener listener) {
        before.put(name, listener);
    }

    @Override
    public void registerAfterEvent(EventConstant.ActionName name, NotifyListener listener) {
        after.put(name, listener);
    }

    @Override
    public NotifyListener unregisterBeforeEvent(EventConstant.ActionName name) {
        // Returns the removed listener, or null when none was registered for that name.
        return before.remove(name);
    }

    @Override
    public NotifyListener unregisterAfterEvent(EventConstant.ActionName name) {
        return after.remove(name);
    }

    /**
     * Tells whether a listener is registered without fetching it.
     */
    public boolean containsBeforeActionName(EventConstant.ActionName name) {
        return before.containsKey(name);
    }

    public boolean containsAfterActionName(EventConstant.ActionName name) {
        return after.containsKey(name);
    }

    /**
     * The flag picks the map; the result is null when that side has no listener for the action.
     */
    public NotifyListener getListener(boolean isBefore, EventConstant.ActionName name) {
        return (isBefore ? before : after).get(name);
    }
}
