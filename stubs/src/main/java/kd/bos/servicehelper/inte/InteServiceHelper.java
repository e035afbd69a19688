// Stand-in for the platform's internationalization service: keeps each org's time zone
// (inte_orgtimezone rows: org, timezone of inte_timezone) in the store.
package kd.bos.servicehelper.inte;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class InteServiceHelper {

    /** Sets each org's time zone; a null time zone clears it. */
    public static void saveOrgTimezone(Map<Long, DynamicObject> orgTimezoneMap) {
        for (Map.Entry<Long, DynamicObject> entry : orgTimezoneMap.entrySet()) {
            DynamicObject[] rows = BusinessDataServiceHelper.load("inte_orgtimezone", "org,timezone",
                    new QFilter[] {new QFilter("org", "=", entry.getKey())});
            DynamicObject row = rows.length > 0 ? rows[0] : BusinessDataServiceHelper.newDynamicObject("inte_orgtimezone");
            row.set("org", entry.getKey());
            row.set("timezone", entry.getValue());
            SaveServiceHelper.save(new DynamicObject[] {row});
        }
    }
}
