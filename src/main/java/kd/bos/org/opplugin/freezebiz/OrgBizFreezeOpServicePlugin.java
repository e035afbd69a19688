/*
 * Concrete business-freeze plugin. It reports BIZFREEZE as its change type, so the inherited
 * transaction step sets freeze flags. After the superclass validators it adds
 * OrgBizFreezeOpValidator with the shared context, handover map and per-view error map.
 * addNewHandoverOrg turns validBizOrgHandoverMap into new bos_org_handover records and saves them
 * in one call.
 */
package kd.bos.org.opplugin.freezebiz;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.org.utils.OrgChangeType;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 业务组织业务冻结操作插件
 **/
public class OrgBizFreezeOpServicePlugin extends AbstractOrgBizFreezeOpServicePlugin {

    @Override
    protected void onAddOrgValidators(AddValidatorsEventArgs e) {
        super.onAddOrgValidators(e);
        // The validator gets the same map instances, so the errors it records by view can be read
        // from this plugin's orgViewErrorMap.
        e.addValidator(new OrgBizFreezeOpValidator(orgOpContext, orgBizHandoverMap, orgViewErrorMap));
    }

    @Override
    protected OrgChangeType getOrgChangeType() {
        return OrgChangeType.BIZFREEZE;
    }

    protected void addNewHandoverOrg() {
        // 根据有效的移交数据，新增移交关系
        List<DynamicObject> handoverObjs = new ArrayList<>(validBizOrgHandoverMap.size());
        // Every record gets the same creator and creation time.
        long currUserId = RequestContext.get().getCurrUserId();
        Date currentTime = Calendar.getInstance().getTime();
        // Outer keys are business-type ids and inner entries map org id to handover org id; e.g.
        // {5: {100: 200, 101: 0}} yields one record with biz 5, org 100 and handoverorg 200.
        for (Map.Entry<Long, Map<Long, Long>> entry : validBizOrgHandoverMap.entrySet()) {
            Long bizId = entry.getKey();
            Map<Long, Long> orgHandoverMap = entry.getValue();
            for (Map.Entry<Long, Long> orgEntry : orgHandoverMap.entrySet()) {
                Long handoverOrgId = orgEntry.getValue();
                // Entries whose handover org is 0 produce no record.
                if (Objects.equals(handoverOrgId, 0L)) {
                    continue;
                }
                DynamicObject handoverObj = BusinessDataServiceHelper.newDynamicObject("bos_org_handover");
                handoverObjs.add(handoverObj);
                handoverObj.set("biz", bizId);
                handoverObj.set("org", orgEntry.getKey());
                handoverObj.set("handoverorg", handoverOrgId);
                handoverObj.set("creator", currUserId);
                handoverObj.set("createtime", currentTime);
            }
        }
        // The save call is skipped when no entry qualifies.
        if (!handoverObjs.isEmpty()) {
            SaveServiceHelper.save(handoverObjs.toArray(new DynamicObject[0]));
        }
    }
}
