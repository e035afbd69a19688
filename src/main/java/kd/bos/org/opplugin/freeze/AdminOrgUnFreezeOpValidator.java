/*
 * Checks an admin-org unfreeze batch: each org must be enabled, have an admin structure that
 * passes validateAdminOrgStructure and is currently frozen, pass the full-name check, and not sit
 * under a parent that stays frozen. validate makes one pass that records every entity in
 * orgOpContext's data-entity map, reports failing orgs, and groups the frozen candidates by their
 * view parent. It then runs OrgFullNameValidator on the candidates and, last,
 * validateParentFreezeStatus. removeValidatedParent settles parents that are in the same batch
 * using orgOpContext's error ids, so bos_org_structure is queried only for parents outside the
 * batch.
 */
package kd.bos.org.opplugin.freeze;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.base.utils.msg.OrgMessage;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.org.opplugin.AbstractOrgOpValidator;
import kd.bos.org.opplugin.common.OrgFullNameValidator;
import kd.bos.org.opplugin.model.OrgOpContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 组织解冻校验
 *
 */
public class AdminOrgUnFreezeOpValidator extends AbstractOrgOpValidator {

    public AdminOrgUnFreezeOpValidator(OrgOpContext orgOpContext) {
        super(orgOpContext);
    }

    @Override
    public void validate() {
        // 待校验数据，父组织-》需要校验的下级集合映射
        int count = dataEntities.length;
        // Keyed by view-parent org id, each list holds the batch orgs under that parent; e.g. orgs
        // 11 and 12 under parent 10 give {10: [11, 12]}.
        Map<Long, List<Long>> parentOrgMap = new HashMap<>(count);
        List<ExtendedDataEntity> validDataEntities = new ArrayList<>(count);
        // 未冻结的组织
        List<Long> unFrozeOrgIds = new ArrayList<>();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject orgObj = dataEntity.getDataEntity();
            long id = orgObj.getLong("id");
            // Every entity is put into the context map, failing ones included, because the parent
            // checks look children up by id here and treat any parent found in this map as part of
            // the batch.
            orgOpContext.getDataEntityMap().put(id, dataEntity);
            // 只解冻启用的组织
            if (!orgObj.getBoolean("enable")) {
                addOrgErrorMessage(dataEntity, OrgMessage.getMessage("M00090"));
            }
            // 判断行政组织有效性
            else {
                // A null result drops the entity from every later step: it is neither a full-name
                // candidate nor parent-checked.
                DynamicObject adminStructureObj = validateAdminOrgStructure(dataEntity);
                if (adminStructureObj != null) {
                    // 没冻结过
                    if (!adminStructureObj.getBoolean("isfreeze")) {
                        // The id is kept so that, if this org is the parent of other batch orgs,
                        // those children get no second message about their parent.
                        unFrozeOrgIds.add(id);
                        addErrorMessage(dataEntity, OrgMessage.getMessage("M00213"));
                    } else {
                        validDataEntities.add(dataEntity);
                        // 冻结过则判断上级
                        DynamicObject parentObj = adminStructureObj.getDynamicObject("viewparent");
                        if (parentObj != null) {
                            // A candidate with no view parent is a root, so nothing above it is
                            // checked.
                            parentOrgMap.computeIfAbsent(parentObj.getLong("id"), v -> new ArrayList<>(count)).add(id);
                        }
                    }
                }
            }
        }

        // 校验组织全称
        OrgFullNameValidator fullNameValidator = new OrgFullNameValidator(orgOpContext, false);
        // This runs before the parent check, which reads orgOpContext's error ids and so sees any
        // failures recorded up to this point.
        fullNameValidator.validate(validDataEntities.toArray(new ExtendedDataEntity[0]));

        // 校验上级组织是否已冻结
        validateParentFreezeStatus(parentOrgMap, unFrozeOrgIds);
    }

    /**
     * 校验上级组织是否已冻结
     *
     * @param parentOrgMap 父组织-》需要校验的下级集合映射
     * @param unFrozeOrgIds 未冻结的组织，这些父组织已单独提示，下级无需再提示
     */
    private void validateParentFreezeStatus(Map<Long, List<Long>> parentOrgMap, List<Long> unFrozeOrgIds) {
        // 提前处理已比较过的，可能已出错或者本身就是校验通过的组织
        removeValidatedParent(parentOrgMap, unFrozeOrgIds);
        // When every parent was settled inside the batch, no query is made.
        if (parentOrgMap.isEmpty()) {
            return;
        }
        // Rows must be in view 1, belong to one of the remaining parents and be frozen; each org
        // returned is an outside parent that stays frozen.
        QFilter viewFilter = new QFilter("view", "=", 1L);
        QFilter orgFilter = new QFilter("org", "in", parentOrgMap.keySet());
        QFilter freezeFilter = new QFilter("isfreeze", "=", Boolean.TRUE);
        QFilter[] filters = new QFilter[]{viewFilter, orgFilter, freezeFilter};
        // 数量不定，走dataset
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("AdminOrgUnFreezeOpValidator.validateParentFreezeStatus",
                "bos_org_structure", "org", filters, "")) {
            for (Row row : dataSet) {
                Long parentOrgId = row.getLong("org");
                List<Long> orgIds = parentOrgMap.get(parentOrgId);
                // Every child grouped under a still-frozen outside parent fails with M00216.
                for (Long currentOrgId : orgIds) {
                    addOrgErrorMessage(orgOpContext.getDataEntityMap().get(currentOrgId), OrgMessage.getMessage("M00216"));
                }
            }
        }
    }

    /**
     * 去掉已校验过的父组织数据
     */
    private void removeValidatedParent(Map<Long, List<Long>> parentOrgMap, List<Long> unFrozeOrgIds) {
        // Parents that are themselves in this batch are settled here and removed, so the query
        // only covers parents outside it. A child flagged here may be the parent of another
        // entry, so the failed parents are gone through again until none is left.
        for (boolean failedParentFound = true; failedParentFound; ) {
            failedParentFound = false;
            for (Iterator<Map.Entry<Long, List<Long>>> iterator = parentOrgMap.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<Long, List<Long>> entry = iterator.next();
                Long parentOrgId = entry.getKey();
                // 已比较过错误
                if (orgOpContext.getErrorIds().contains(parentOrgId)) {
                    // Removal goes through the iterator because the map changes during iteration;
                    // removing directly from the HashMap would make the iterator throw
                    // ConcurrentModificationException.
                    validateErrorParentFreezeStatus(parentOrgId, entry.getValue(), unFrozeOrgIds);
                    iterator.remove();
                    // Any removal forces another full pass. E.g. with {1: [2], 2: [3]} where only
                    // 1 has failed: if the entry for 2 is visited first it stays, then 1 flags 2,
                    // and the next pass removes 2 and flags 3. After the loop, parents still in
                    // the data-entity map passed and are dropped.
                    failedParentFound = true;
                }
            }
        }
        // 已比较过正确
        parentOrgMap.keySet().removeIf(orgOpContext.getDataEntityMap()::containsKey);
    }

    /**
     * 批量校验已比较过错误的父组织数据
     */
    private void validateErrorParentFreezeStatus(long parentOrgId, List<Long> orgIds, List<Long> unFrozeOrgIds) {
        // A parent that failed because it was not frozen already has its own message, so its
        // children are left without one.
        if (unFrozeOrgIds.contains(parentOrgId)) {
            return;
        }
        for (Long orgId : orgIds) {
            // Children already in error are skipped, so this path adds no second message to them.
            if (!orgOpContext.getErrorIds().contains(orgId)) {
                addOrgErrorMessage(orgOpContext.getDataEntityMap().get(orgId), OrgMessage.getMessage("M00216"));
            }
        }
    }
}
