// Stand-in for the platform's organization service, computed from the store.
package kd.bos.servicehelper.org;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.org.model.OrgSeparation;
import kd.bos.orm.query.QFilter;
import kd.bos.param.service.IParameterHelperService;
import kd.bos.service.ServiceSvcFactory;
import kd.bos.servicehelper.QueryServiceHelper;

public class OrgUnitServiceHelper {

    /** The admin view, tree type 01. */
    public static final long ADMIN_VIEW_ID = 1L;

    /** The separators kept in the org settings (bos_org_config). */
    public static OrgSeparation getOrgSeparation() {
        DynamicObject config = QueryServiceHelper.queryOne("bos_org_config", "fullnamesep,longnumbersep", null);
        OrgSeparation separation = new OrgSeparation();
        if (config != null) {
            separation.setFullNameSep(config.getString("fullnamesep"));
            separation.setLongNumberSep(config.getString("longnumbersep"));
        }
        return separation;
    }

    /** The org at the top of the admin view. */
    public static long getRootOrgId() {
        DynamicObject root = QueryServiceHelper.queryOne("bos_org_structure", "org",
                new QFilter[] {new QFilter("view", "=", ADMIN_VIEW_ID), new QFilter("parent", "is null", null)});
        return root == null ? 0L : root.getLong("org");
    }

    /** The org management mode saved in parameter orgmanagemode of app 15 on the parameter root org: 1 (single org, when none is saved) or 3 (multi-org). */
    public static int getOrgmanageMode() {
        long rootOrgId = ServiceSvcFactory.getService(IParameterHelperService.class).getParamRootOrgId();
        DynamicObject param = QueryServiceHelper.queryOne("bos_parameter", "value", new QFilter[] {new QFilter("appid", "=", "15"),
                new QFilter("org", "=", rootOrgId), new QFilter("name", "=", "orgmanagemode")});
        return param == null ? 1 : Integer.parseInt(param.getString("value"));
    }
}
