// Stand-in for the host platform's log factory: every logger writes to stderr.
package kd.bos.logging;

public final class LogFactory {
    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        return getLog(type.getName());
    }

    public static Log getLog(String name) {
        return new Log() {
            private void write(String level, Object message) {
                System.err.println(level + " " + name + ": " + message);
            }

            @Override
            public void info(String message) {
                write("INFO", message);
            }

            @Override
            public void error(Throwable e) {
                write("ERROR", e);
            }
        };
    }
}
