// Stand-in for the platform's permission service: answers from the grants the host or a test
// sets (user, app, entity, permission item); there are none by default.
package kd.bos.servicehelper.permission;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PermissionServiceHelper {

    private static final Set<List<Object>> GRANTS = new HashSet<>();

    public static void grant(long userId, String appId, String entity, String permItemId) {
        GRANTS.add(List.of(userId, String.valueOf(appId), entity, permItemId));
    }

    public static void clearGrants() {
        GRANTS.clear();
    }

    public static boolean checkPermission(long userId, String appId, String entity, String permItemId) {
        return GRANTS.contains(List.of(userId, String.valueOf(appId), entity, permItemId));
    }
}
