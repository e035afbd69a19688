/*
 * Runs the checkers registered for one operation against a single organization with view id 0 and
 * reduces their merged results to one message.
 */
package kd.bos.org.service.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.org.utils.OrgCheckerUtils;

/**
 * 执行一个组织在某一操作上登记的检查器，返回第一个检查不通过的原因，都通过时为空。
 */
public abstract class AbstractOrgCheckerExecutor {

    private final long orgId;

    protected AbstractOrgCheckerExecutor(long orgId) {
        this.orgId = orgId;
    }

    protected abstract String getOperation();

    public String check() {
        Map<Long, Map<Long, Set<String>>> errorMap = OrgCheckerUtils.execute(getOperation(), List.of(orgId),
                List.of(0L), new HashMap<>());
        // Returns the first reason met while iterating hash-based maps and sets, so when there are
        // several reasons, which one is returned is not fixed. An empty string means all checks
        // passed.
        for (Set<String> errors : errorMap.getOrDefault(orgId, Map.of()).values()) {
            for (String error : errors) {
                return error;
            }
        }
        return "";
    }
}
