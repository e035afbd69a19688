/*
 * Rejects organizations whose full name in any of their views is already used by another
 * organization in the same view, querying the stored structure rows once per row. Errors go
 * through the context's error handler, so a validator must have registered it in initialize first.
 */
package kd.bos.org.opplugin.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.org.opplugin.model.OrgOpContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 组织长名称校验：同一视图中不能有其他组织用同一长名称。
 */
public class OrgFullNameValidator {

    private final OrgOpContext orgOpContext;
    private final boolean includeFrozen;

    /**
     * @param includeFrozen 为false时，已封存的组织不算重名
     */
    public OrgFullNameValidator(OrgOpContext orgOpContext, boolean includeFrozen) {
        this.orgOpContext = orgOpContext;
        this.includeFrozen = includeFrozen;
    }

    public void validate(ExtendedDataEntity[] dataEntities) {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject orgObj = dataEntity.getDataEntity();
            for (DynamicObject structureObj : orgObj.getDynamicObjectCollection("structure")) {
                // Excluding the organization's own id keeps its stored rows from matching
                // themselves.
                QFilter filter = new QFilter("view", "=", structureObj.getDynamicObject("view"))
                        .and(new QFilter("fullname", "=", structureObj.getString("fullname")))
                        .and(new QFilter("org", "!=", orgObj.getLong("id")));
                if (!includeFrozen) {
                    filter.and(new QFilter("isfreeze", "=", Boolean.FALSE));
                }
                if (QueryServiceHelper.exists("bos_org_structure", new QFilter[] {filter})) {
                    orgOpContext.addErrorMessage(dataEntity, ResManager.loadKDString("长名称“{0}”已被其他组织使用。",
                            "OrgFullNameValidator_0", "bos-org-opplugin", structureObj.getString("fullname")));
                    // One conflict is enough, and the remaining views are not checked, so each
                    // organization gets at most one message.
                    break;
                }
            }
        }
    }
}
