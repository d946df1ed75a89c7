// Stand-in for the host platform's transactions: a handle per named step over the in-memory store, which a rollback undoes.
package kd.bos.db.tx;

public final class TX {
    private TX() {
    }

    public static TXHandle required(String name) {
        return new TXHandle();
    }
}
