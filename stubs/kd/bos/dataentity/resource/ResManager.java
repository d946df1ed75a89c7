// Stand-in for the host platform's resource manager: the given text, with its arguments formatted in.
package kd.bos.dataentity.resource;

public final class ResManager {
    private ResManager() {
    }

    /**
     * This stub ignores resourceId and systemType, which the platform uses to look up the
     * translated text.
     */
    public static String loadKDString(String text, String resourceId, String systemType, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
