// Stand-in for the platform's TX: binds a transaction to the thread.
package kd.bos.db.tx;

public class TX {

    /** Joins the thread's transaction, or starts one. */
    public static TXHandle required() {
        TXHandle current = TXHandle.current();
        return current != null ? new TXHandle(current) : new TXHandle(null);
    }

    /** Starts a transaction of its own until closed. */
    public static TXHandle requiresNew() {
        return new TXHandle(null);
    }
}
