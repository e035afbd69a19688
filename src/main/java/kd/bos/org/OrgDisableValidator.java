/*
 * Validates orgs before they are disabled. Entities are first indexed by primary key. Two checks
 * then add error messages to the matching entity: one against enabled, unfrozen bos_org_structure
 * rows in view 1L, and one from OrgCheckerUtils for the "disable" action. Both checks always run,
 * so an entity can collect errors from each.
 */
package kd.bos.org;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.base.utils.msg.OrgMessage;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.org.utils.OrgCheckerUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 禁用校验器
 */
public class OrgDisableValidator extends AbstractValidator {
    @Override
    public void validate() {
        // 先验证业务规则
        Map<Object, ExtendedDataEntity> dataEntityMap = new HashMap<>(dataEntities.length);
        // With duplicate primary keys the last entity wins, so errors for that key land only on
        // it.
        for (ExtendedDataEntity dataEntity : dataEntities) {
            dataEntityMap.put(dataEntity.getDataEntity().getPkValue(), dataEntity);
        }
        validateAdminOrg(dataEntityMap);
        orgCheckerValidate(dataEntityMap);
    }

    private void validateAdminOrg(Map<Object, ExtendedDataEntity> dataEntityMap) {
        // 不禁用公用行政组织及下级
        QFilter freezeFilter = new QFilter("isfreeze", "=", Boolean.FALSE);
        QFilter viewFilter = new QFilter("view", "=", 1L);// 公用行政组织视图标识
        QFilter orgFilter = new QFilter("org", "in", dataEntityMap.keySet());
        QFilter enableFilter = new QFilter("enable", "=", Boolean.TRUE);
        // A row matches only when both the structure row and its org are enabled, on top of the
        // freeze, view and org filters.
        enableFilter = enableFilter.and(new QFilter("org.enable", "=", Boolean.TRUE));
        QFilter[] filters = new QFilter[] {freezeFilter, viewFilter, orgFilter, enableFilter};
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("OrgDisableValidator.validateAdminOrg", "bos_org_structure", "org", filters, "")) {
            for (Row row : dataSet) {
                // The lookup uses a Long key, so it finds an entity only when primary keys are
                // Long values; rows with no match are skipped.
                ExtendedDataEntity dataEntity = dataEntityMap.get(row.getLong("org"));
                if (dataEntity != null) {
                    this.addErrorMessage(dataEntity, OrgMessage.getMessage("M00129"));
                }
            }
        }
    }

    private void orgCheckerValidate(Map<Object, ExtendedDataEntity> dataEntityMap) {
        List<Long> orgIds = new ArrayList<>();
        // Each key is cast to Long, which throws ClassCastException for a primary key of any other
        // type.
        dataEntityMap.keySet().forEach(id -> orgIds.add((Long) id));
        List<Long> viewIds = new ArrayList<>();
        // viewIds holds only 0L and is passed unchanged to OrgCheckerUtils.
        viewIds.add(0L);

        // Copying the option's variables into a new map lets the checker receive them without
        // sharing the option's own map instance.
        Map<String, Object> operationParams = new HashMap<>(this.getOption().getVariables());
        // The result maps org id to view id to error strings. Empty inner maps or sets, and org
        // ids not in this batch, are skipped; every remaining error is added to its entity.
        Map<Long, Map<Long, Set<String>>> checkerOrgViewErrorMap = OrgCheckerUtils.execute("disable", orgIds, viewIds, operationParams);
        for (Map.Entry<Long, Map<Long, Set<String>>> org2View2ErrorsEntry : checkerOrgViewErrorMap.entrySet()) {
            Map<Long, Set<String>> view2ErrorsMap = org2View2ErrorsEntry.getValue();

            if (CollectionUtils.isEmpty(view2ErrorsMap)) {
                continue;
            }

            Long orgId = org2View2ErrorsEntry.getKey();
            ExtendedDataEntity extendedDataEntity = dataEntityMap.get(orgId);
            if (extendedDataEntity == null) {
                continue;
            }
            for (Map.Entry<Long, Set<String>> view2ErrorsEntry : view2ErrorsMap.entrySet()) {

                Set<String> errors = view2ErrorsEntry.getValue();
                if (CollectionUtils.isEmpty(errors)) {
                    continue;
                }
                for (String error : errors) {
                    this.addErrorMessage(extendedDataEntity, error);
                }
            }
        }
    }
}
