// Stand-in for the platform's SaveServiceHelper: writes objects to the store, in one transaction that
// a failure rolls back.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.ORM;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] dataEntities) {
        try (TXHandle tx = TX.required()) {
            try {
                for (DynamicObject obj : dataEntities) {
                    ORM.write(obj);
                }
            } catch (RuntimeException e) {
                tx.markRollback();
                throw e;
            }
        }
        return dataEntities;
    }

    /** The stand-in keeps no data cache, so the option's variables change nothing. */
    public static Object[] save(DynamicObject[] dataEntities, OperateOption option) {
        return save(dataEntities);
    }
}
