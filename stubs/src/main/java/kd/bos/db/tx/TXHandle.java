// Stand-in for the platform's TXHandle: a transaction on its own connection; closing the handle
// that started it commits, or rolls back when any handle marked it.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.db.DB;

public class TXHandle implements AutoCloseable {

    private static final ThreadLocal<TXHandle> CURRENT = new ThreadLocal<>();

    private final TXHandle owner;
    private final TXHandle previous;
    private final Connection connection;
    private boolean rollback;

    TXHandle(TXHandle joined) {
        this.owner = joined == null ? this : joined.owner;
        this.previous = CURRENT.get();
        if (joined == null) {
            connection = DB.newConnection();
            try {
                connection.setAutoCommit(false);
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        } else {
            connection = joined.connection;
        }
        CURRENT.set(this);
    }

    public static TXHandle current() {
        return CURRENT.get();
    }

    public Connection getConnection() {
        return connection;
    }

    public void markRollback() {
        owner.rollback = true;
    }

    @Override
    public void close() {
        CURRENT.set(previous);
        if (owner != this) {
            return;
        }
        try {
            if (rollback) {
                connection.rollback();
            } else {
                connection.commit();
            }
            connection.close();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
