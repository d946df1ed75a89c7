// Replacement for the base module's timing logger: holds the host's logger of a class (its callers only declare one).
package kd.epm.epbs.common.log;

import kd.bos.logging.Log;

public class WatchLogger {
    private final Log log;

    WatchLogger(Log log) {
        this.log = log;
    }
}
