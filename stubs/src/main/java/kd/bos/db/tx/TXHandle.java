// Stand-in for the platform's transaction handle: takes a copy of the store when opened and puts it back on close when
// markRollback was called.
package kd.bos.db.tx;

import host.Report;
import host.Store;

public class TXHandle implements AutoCloseable {
    private final Object before = Store.snapshot();
    private boolean rollback;
    private boolean closed;

    public void markRollback() {
        rollback = true;
    }

    public boolean isRollback() {
        return rollback;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (rollback) {
            Store.restore(before);
            Report.line("tx rollback");
        }
    }
}
