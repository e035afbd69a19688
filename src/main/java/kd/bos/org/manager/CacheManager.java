/*
 * Pass-through to BusinessDataServiceHelper.removeCache for clearing one entity's cached data.
 */
package kd.bos.org.manager;

import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 组织数据缓存的管理。
 */
public class CacheManager {

    /**
     * 清除某一业务对象（如 bos_org、bos_org_structure）的数据缓存，下次读取时从库中重新加载。
     */
    public static void removeCache(String entityNumber) {
        BusinessDataServiceHelper.removeCache(entityNumber);
    }
}
