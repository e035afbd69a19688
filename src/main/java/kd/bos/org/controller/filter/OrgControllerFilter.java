/*
 * Builds the set of org ids a list may show from the structure rows of one view schema, optionally
 * only leaf rows, querying bos_org_structure on every call.
 */
package kd.bos.org.controller.filter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IPageCache;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 组织控制器的固定过滤：列表可显示的组织，即当前视图方案中的组织（列表参数 isOnlyDisplayOrgLeaves 为 true 时只取该视图中的末级组织）。
 */
public class OrgControllerFilter {

    private final ListShowParameter listShowParameter;

    private final String orgViewNumber;

    /**
     * @param pageCache 页面缓存，可为 null；视图中的组织每次从组织结构取，不用缓存
     * @param orgViewNumber 视图方案编码
     */
    public OrgControllerFilter(ListShowParameter listShowParameter, IPageCache pageCache, String orgViewNumber) {
        this.listShowParameter = listShowParameter;
        this.orgViewNumber = orgViewNumber;
    }

    /**
     * 列表可显示的组织ID；没有视图方案时不限制，返回 null。
     */
    public Set<Long> getOrgIdFilterSet() {
        // A blank view number gives null, meaning no restriction, which is different from an empty
        // set.
        if (StringUtils.isBlank(orgViewNumber)) {
            return null;
        }
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("view.number", "=", orgViewNumber));
        // A missing parameter becomes the string "null", which parses to false, so every org of
        // the view is included unless the parameter is true.
        if (Boolean.parseBoolean(String.valueOf(listShowParameter.getCustomParam("isOnlyDisplayOrgLeaves")))) {
            filters.add(new QFilter("isleaf", "=", Boolean.TRUE));
        }
        // Keeps the orgs in query order and each org once; the result is an empty set, not null,
        // when the view has no matching rows.
        Set<Long> orgIds = new LinkedHashSet<>();
        for (DynamicObject row : QueryServiceHelper.query("bos_org_structure", "org", filters.toArray(new QFilter[0]))) {
            orgIds.add(row.getLong("org"));
        }
        return orgIds;
    }
}
