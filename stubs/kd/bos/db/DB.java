// Stand-in for the host platform's database service: global ids come from the one id generator.
package kd.bos.db;

import kd.bos.id.ID;

public final class DB {
    private DB() {
    }

    public static long genGlobalLongId() {
        return ID.genLongId();
    }
}
