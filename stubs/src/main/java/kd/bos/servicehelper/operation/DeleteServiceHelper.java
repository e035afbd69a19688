// Stand-in for the platform's DeleteServiceHelper: deletes the objects that pass the filters, with their entries, in one transaction.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DeleteServiceHelper {

    public static int delete(String entity, QFilter[] filters) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject obj : BusinessDataServiceHelper.loadList(entity, filters)) {
            ids.add(obj.getPkValue());
        }
        try (TXHandle tx = TX.required()) {
            try {
                ORM.delete(EntityMetadataCache.getDataEntityType(entity), ids);
            } catch (RuntimeException e) {
                tx.markRollback();
                throw e;
            }
        }
        return ids.size();
    }
}
