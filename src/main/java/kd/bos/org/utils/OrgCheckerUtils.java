/*
 * Finds the enabled checker registrations with method validate for an operation and creates each
 * class through its no-argument constructor. It runs each checker and merges all results into one
 * map.
 */
package kd.bos.org.utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.org.service.common.OrgChecker;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 组织检查器的执行：运行某一操作登记的校验类检查器，合并其结果。
 */
public class OrgCheckerUtils {

    /**
     * @return 组织id -> 视图id -> 不能执行操作的原因
     */
    public static Map<Long, Map<Long, Set<String>>> execute(String operation, List<Long> orgIds, List<Long> viewIds,
            Map<String, Object> operationParams) {
        Map<Long, Map<Long, Set<String>>> errorMap = new HashMap<>();
        QFilter[] filters = {new QFilter("operation", "=", operation), new QFilter("method", "=", "validate"),
                new QFilter("enable", "=", Boolean.TRUE)};
        for (DynamicObject register : QueryServiceHelper.query("bos_org_checkerregister", "checkerclass", filters)) {
            OrgChecker checker;
            try {
                checker = (OrgChecker) Class.forName(register.getString("checkerclass")).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                // A class that cannot be loaded or built aborts the whole run. A class that is not
                // an OrgChecker fails on the cast, which is also uncaught.
                throw new IllegalStateException(e);
            }
            // Reasons from several checkers for the same organization and view are combined, and
            // duplicate text collapses in the set.
            checker.check(orgIds, viewIds, operationParams).forEach((orgId, viewErrors) -> viewErrors.forEach(
                    (viewId, errors) -> errorMap.computeIfAbsent(orgId, k -> new HashMap<>())
                            .computeIfAbsent(viewId, k -> new HashSet<>()).addAll(errors)));
        }
        return errorMap;
    }
}
