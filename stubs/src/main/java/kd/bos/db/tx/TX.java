// Stand-in for the platform's transaction entry: a handle over the in-memory store that undoes the writes made under it
// when it is marked for rollback.
package kd.bos.db.tx;

public class TX {
    public static TXHandle required() {
        return new TXHandle();
    }

    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
