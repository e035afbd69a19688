// Stand-in for the platform's DB: runs SQL on the stand-in's store, an H2 database in memory, on
// the connection of the thread's transaction when there is one.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.tx.TXHandle;

public class DB {

    private static final String URL = "jdbc:h2:mem:kd;DB_CLOSE_DELAY=-1";
    private static final ThreadLocal<Connection> PLAIN = new ThreadLocal<>();

    public static Connection newConnection() {
        try {
            return DriverManager.getConnection(URL, "sa", "");
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The connection of the thread's transaction, else one that commits each statement. */
    public static Connection getConnection() {
        TXHandle tx = TXHandle.current();
        if (tx != null) {
            return tx.getConnection();
        }
        Connection conn = PLAIN.get();
        if (conn == null) {
            conn = newConnection();
            PLAIN.set(conn);
        }
        return conn;
    }

    public static boolean execute(DBRoute route, String sql) {
        return execute(route, sql, new Object[0]);
    }

    /**
     * The route argument goes unused here, and every statement runs on the one in-memory H2 store;
     * the platform's DB runs the SQL on the database that the route names.
     */
    public static boolean execute(DBRoute route, String sql, Object[] params) {
        update(sql, params);
        return true;
    }

    public static int update(String sql, Object... params) {
        try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(sql + ": " + e.getMessage(), e);
        }
    }

    /** The rows, each a map from upper-case column name to value. */
    public static List<Map<String, Object>> rows(String sql, Object... params) {
        List<Map<String, Object>> rows = new ArrayList<>();
        try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int c = 1; c <= md.getColumnCount(); c++) {
                        row.put(md.getColumnLabel(c).toUpperCase(), rs.getObject(c));
                    }
                    rows.add(row);
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(sql + ": " + e.getMessage(), e);
        }
        return rows;
    }
}
