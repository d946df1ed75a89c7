// Replacement for the base module's log factory: a timing logger over the host's logger.
package kd.epm.epbs.common.log;

import kd.bos.logging.LogFactory;

public final class EpbsLogFactory {
    private EpbsLogFactory() {
    }

    public static WatchLogger getWatchLogInstance(boolean watch, Class<?> type) {
        return new WatchLogger(LogFactory.getLog(type));
    }
}
