/*
 * Inside the operation transaction, sets or clears the freeze state on those structure rows of
 * each org whose tree's business type is a key in that org's entry of the inherited
 * orgBizHandoverMap. onPreparePropertys requests the structure fields read and written here.
 * beginOperationTransaction chooses freeze or unfreeze from getOrgChangeType and changes only the
 * in-memory rows it is given.
 */
package kd.bos.org.opplugin.freezebiz;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.org.opplugin.AbstractOrgChangeOpPlugin;
import kd.bos.org.utils.OrgChangeType;
import kd.bos.orm.util.CollectionUtils;

/**
 * 业务组织业务冻结操作插件，主要是修改对应组织、业务类型的对应树组织冻结状态
 **/
public abstract class AbstractOrgBizFreezeOpServicePlugin extends AbstractOrgChangeOpPlugin {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // The view, isfreeze and sealuptime keys correspond to the structure fields that
        // beginOperationTransaction reads and writes.
        e.getFieldKeys().add("orgbizfunction");
        e.getFieldKeys().add("structure.view");
        e.getFieldKeys().add("structure.isfreeze");
        e.getFieldKeys().add("structure.sealuptime");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        // Any change type other than BIZFREEZE is handled as an unfreeze.
        boolean isFreeze = Objects.equals(OrgChangeType.BIZFREEZE, getOrgChangeType());
        // One timestamp is taken for the whole batch, so every row frozen in this call gets the
        // same seal-up time.
        Date currentTime = Calendar.getInstance().getTime();
        for (DynamicObject orgObj : dataEntities) {
            long id = orgObj.getLong("id");
            Map<Long, Long> bizHandoverOrgMap = orgBizHandoverMap.get(id);
            // An org with no handover entry keeps all its structure rows unchanged.
            if (CollectionUtils.isEmpty(bizHandoverOrgMap)) {
                continue;
            }
            DynamicObjectCollection structureObjCol = orgObj.getDynamicObjectCollection("structure");
            for (DynamicObject structureObj : structureObjCol) {
                DynamicObject viewObj = structureObj.getDynamicObject("view");
                if (viewObj == null) {
                    continue;
                }
                DynamicObject viewBizObj = viewObj.getDynamicObject("treetypeid");
                // The handover map is keyed by business-type id and matched against the tree
                // type's primary key; rows of other types, or with no tree type, keep their state.
                if (viewBizObj == null || !bizHandoverOrgMap.containsKey(viewBizObj.getPkValue())) {
                    continue;
                }
                if (isFreeze) {
                    structureObj.set("isfreeze", Boolean.TRUE);
                    structureObj.set("sealuptime", currentTime);
                } else {
                    // Unfreezing clears the seal-up time together with the flag.
                    structureObj.set("isfreeze", Boolean.FALSE);
                    structureObj.set("sealuptime", null);
                }
            }
        }
    }
}
