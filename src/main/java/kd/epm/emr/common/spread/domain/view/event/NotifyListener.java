/*
 * Single-method callback for a spread action, so a lambda can implement it.
 */
package kd.epm.emr.common.spread.domain.view.event;

@FunctionalInterface
public interface NotifyListener {
    void doNotify(NotifyEvent event);
}
