// Stand-in for the host platform's logger.
package kd.bos.logging;

public interface Log {
    void info(String message);

    /** A message with "{}" places filled by the arguments in turn. */
    default void info(String format, Object... args) {
        String message = format;
        for (Object arg : args) {
            message = message.replaceFirst("\\{\\}", java.util.regex.Matcher.quoteReplacement(String.valueOf(arg)));
        }
        info(message);
    }

    void error(Throwable e);
}
