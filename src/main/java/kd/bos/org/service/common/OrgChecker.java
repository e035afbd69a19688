package kd.bos.org.service.common;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 组织检查器：其他业务登记在组织检查器注册（bos_org_checkerregister）中，按操作检查组织。
 */
public interface OrgChecker {

    /**
     * @return 组织id -> 视图id -> 不能执行操作的原因
     */
    Map<Long, Map<Long, Set<String>>> check(List<Long> orgIds, List<Long> viewIds, Map<String, Object> operationParams);
}
