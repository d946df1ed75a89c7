// Stand-in for the host platform's data entity string helpers: the same helpers as kd.bos.util.StringUtils.
package kd.bos.dataentity.utils;

public final class StringUtils extends kd.bos.util.StringUtils {
    private StringUtils() {
    }
}
