// Stand-in for the host platform's id generator: one counter for the process, giving 19-digit ids as the host does.
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

public final class ID {
    private static final AtomicLong NEXT = new AtomicLong(1000000000000000000L);

    private ID() {
    }

    public static long genLongId() {
        return NEXT.incrementAndGet();
    }
}
