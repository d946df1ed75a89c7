// Stand-in for the host platform's database ids: the process-wide id counter.
package kd.bos.servicehelper;

import kd.bos.id.ID;

public final class DBServiceHelper {
    private DBServiceHelper() {
    }

    public static long genGlobalLongId() {
        return ID.genLongId();
    }
}
