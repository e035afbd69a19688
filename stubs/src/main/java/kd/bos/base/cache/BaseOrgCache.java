// Stand-in for the platform's BaseOrgCache: the root org (top of the admin view), read once and kept until cleared.
package kd.bos.base.cache;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

public class BaseOrgCache {

    private static DynamicObject rootOrg;

    public static synchronized DynamicObject getRootOrg() {
        if (rootOrg == null) {
            rootOrg = BusinessDataServiceHelper.loadSingle(OrgUnitServiceHelper.getRootOrgId(), "bos_org");
        }
        return rootOrg;
    }

    public static synchronized void clearRootOrg() {
        rootOrg = null;
    }
}
