// Stand-in for the platform's SystemParamServiceHelper: application parameters of an org, kept in
// the store (bos_parameter, a row per name).
package kd.bos.servicehelper.parameter;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class SystemParamServiceHelper {

    /** Saves the values under their names; bookId and unitId are not told apart by the stand-in. */
    public static void saveAppParameter(String appId, long orgId, long bookId, Long unitId, Map<String, Object> params) {
        for (Map.Entry<String, Object> param : params.entrySet()) {
            DynamicObject[] rows = BusinessDataServiceHelper.load("bos_parameter", "id", filters(appId, orgId, param.getKey()));
            DynamicObject row = rows.length > 0 ? rows[0] : BusinessDataServiceHelper.newDynamicObject("bos_parameter");
            row.set("appid", appId);
            row.set("org", orgId);
            row.set("name", param.getKey());
            row.set("value", param.getValue() == null ? null : param.getValue().toString());
            SaveServiceHelper.save(new DynamicObject[] {row});
        }
    }

    private static QFilter[] filters(String appId, long orgId, String name) {
        return new QFilter[] {new QFilter("appid", "=", appId), new QFilter("org", "=", orgId), new QFilter("name", "=", name)};
    }
}
