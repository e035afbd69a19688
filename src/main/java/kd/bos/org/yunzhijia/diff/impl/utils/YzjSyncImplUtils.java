/*
 * Builds a lookup from cloud-directory org id (fyzjorgid) to platform org id by querying every
 * bos_org row without a filter and skipping rows whose fyzjorgid is blank.
 */
package kd.bos.org.yunzhijia.diff.impl.utils;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 云之家同步的公共方法。
 */
public class YzjSyncImplUtils {

    /**
     * 云之家组织id与组织id的对应关系，只含已关联云之家的组织。
     */
    public static Map<String, Long> getOrgIdMap() {
        Map<String, Long> orgIdMap = new HashMap<>();
        for (DynamicObject org : QueryServiceHelper.query("bos_org", "id,fyzjorgid", null)) {
            String yzjOrgId = org.getString("fyzjorgid");
            if (StringUtils.isNotBlank(yzjOrgId)) {
                // If two orgs carry the same fyzjorgid, the one read later replaces the earlier
                // entry.
                orgIdMap.put(yzjOrgId, org.getLong("id"));
            }
        }
        return orgIdMap;
    }
}
