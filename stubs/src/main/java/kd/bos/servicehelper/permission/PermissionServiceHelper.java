// Stand-in for the platform's permission service: answers from the grants the host or a test sets; none by default.
package kd.bos.servicehelper.permission;

import java.util.HashSet;
import java.util.Set;

public class PermissionServiceHelper {

    private static final Set<String> GRANTS = new HashSet<>();

    /** Drops every grant (a new host). */
    public static void clearGrants() {
        GRANTS.clear();
    }

    public static void grantAdmin(long userId, String adminType) {
        GRANTS.add(userId + "/admin/" + adminType);
    }

    public static void grantPermission(long userId, String appId, String entity, String permItemId) {
        GRANTS.add(userId + "/" + appId + "/" + entity + "/" + permItemId);
    }

    public static boolean isAdminUser(long userId, String adminType) {
        return GRANTS.contains(userId + "/admin/" + adminType);
    }

    public static boolean checkPermission(long userId, String appId, String entity, String permItemId) {
        return GRANTS.contains(userId + "/" + appId + "/" + entity + "/" + permItemId);
    }
}
