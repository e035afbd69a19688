/*
 * Business-freeze validator that adds one rule to its base: an organization's structure row in a
 * business-type tree must not already be frozen.
 */
package kd.bos.org.opplugin.freezebiz;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.org.opplugin.model.OrgOpContext;

/**
 * 业务组织业务冻结操作校验：移交业务类型的组织树中，组织不能已经冻结。
 **/
public class OrgBizFreezeOpValidator extends AbstractOrgBizFreezeOpValidator {

    public OrgBizFreezeOpValidator(OrgOpContext orgOpContext, Map<Long, Map<Long, Long>> orgBizHandoverMap,
            Map<Long, Map<Long, Set<String>>> orgViewErrorMap) {
        super(orgOpContext, orgBizHandoverMap, orgViewErrorMap);
    }

    @Override
    protected void validateBizStructure(ExtendedDataEntity dataEntity, DynamicObject structureObj, long bizId, long handoverOrgId) {
        // Error code M00212 marks an already frozen row. The business type and handover
        // organization do not affect this rule.
        if (structureObj.getBoolean("isfreeze")) {
            // 该业务类型的组织树中已冻结
            addFreezeStatusError("M00212", dataEntity, structureObj);
        }
    }
}
