package kd.bos.org.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 组织的公共方法。
 */
public class OrgUtils {

    /**
     * 法人组织（形态类型为 1）的id。
     *
     * @param includeDisabled 是否包含已禁用的组织
     */
    public static List<Long> getCorporateOrgIds(boolean includeDisabled) {
        QFilter filter = new QFilter("orgpattern.patterntype", "=", "1");
        if (!includeDisabled) {
            filter = filter.and(new QFilter("enable", "=", "1"));
        }
        List<Long> ids = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("bos_org", "id", new QFilter[] {filter})) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }
}
