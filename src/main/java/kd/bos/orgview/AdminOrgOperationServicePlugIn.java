/*
 * Deprecated org save operation plugin whose only change is an empty transaction-data preparation
 * step; all other save behaviour is inherited.
 */
package kd.bos.orgview;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.org.OrgSaveOperationPlugin;

@Deprecated
public class AdminOrgOperationServicePlugIn extends OrgSaveOperationPlugin {

    /**
     * 空实现，保存前不做任何准备
     */
    @Override
    public void prepareTransactionData(DynamicObject[] orgObjArr) {
    }

}
