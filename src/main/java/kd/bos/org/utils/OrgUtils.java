/*
 * Organization queries: the ids of legal-entity organizations and the configured structure sort
 * fields.
 */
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
        // Pattern type "1" selects legal entities. The enabled filter is added only when disabled
        // organizations are excluded.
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

    /**
     * 组织结构的排序字段：组织基础设置（bos_org_config）中配置的字段，逗号分隔，如 "sortcode,longnumber"；未配置时为空串。
     *
     * @param isOrgEntity 为 true 时按组织（bos_org）的结构分录取字段，字段前加 "structure."；为 false 时按组织结构本身
     */
    public static String getOrgStructureSortFields(boolean isOrgEntity) {
        // Reads one row of the settings with no filter.
        DynamicObject config = QueryServiceHelper.queryOne("bos_org_config", "sortfields", null);
        String fields = config == null ? null : config.getString("sortfields");
        if (fields == null || fields.trim().isEmpty()) {
            return "";
        }
        StringBuilder sortFields = new StringBuilder();
        for (String field : fields.split(",")) {
            // Each field is trimmed and, for the organization entity, prefixed. For example,
            // "sortcode, longnumber" with isOrgEntity true gives
            // "structure.sortcode,structure.longnumber".
            sortFields.append(sortFields.length() == 0 ? "" : ",").append(isOrgEntity ? "structure." : "").append(field.trim());
        }
        return sortFields.toString();
    }
}
