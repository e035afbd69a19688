// Stand-in for the platform's DBRoute: names a database; the stand-in has one.
package kd.bos.db;

public class DBRoute {

    public static DBRoute of(String routeKey) {
        return new DBRoute();
    }
}
