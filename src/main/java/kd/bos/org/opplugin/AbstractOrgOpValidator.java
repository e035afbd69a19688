/*
 * Base for organization operation validators that ties each validator to the shared operation
 * context. On initialize it registers itself as the context's error handler, so checks outside the
 * validator report through it. Every error it records also adds the organization's id to the
 * context's error set, which later steps read to skip failed organizations.
 */
package kd.bos.org.opplugin;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.org.opplugin.model.OrgOpContext;

/**
 * 组织操作校验器基类：出错的组织都记入上下文的错误组织集合。
 */
public abstract class AbstractOrgOpValidator extends AbstractValidator {

    protected OrgOpContext orgOpContext;

    public AbstractOrgOpValidator(OrgOpContext orgOpContext) {
        this.orgOpContext = orgOpContext;
    }

    /** 校验开始时，上下文的错误记录交给本校验器 */
    @Override
    public void initialize(ExtendedDataEntity[] dataEntities, OperateOption option, Map<ExtendedDataEntity, String> errors) {
        super.initialize(dataEntities, option, errors);
        // Must run after super.initialize. The validator initialized last owns the handler, so
        // context errors reported during its validate land on it.
        orgOpContext.setErrorHandler(this::addOrgErrorMessage);
    }

    /**
     * 组织在行政组织视图（视图1）中的结构行，没有则记错误并返回null。
     */
    protected DynamicObject validateAdminOrgStructure(ExtendedDataEntity dataEntity) {
        for (DynamicObject structureObj : dataEntity.getDataEntity().getDynamicObjectCollection("structure")) {
            DynamicObject viewObj = structureObj.getDynamicObject("view");
            // View id 1 is the administrative view. Rows with no view are skipped, and the first
            // matching row wins.
            if (viewObj != null && viewObj.getLong("id") == 1L) {
                return structureObj;
            }
        }
        addOrgErrorMessage(dataEntity, ResManager.loadKDString("组织不在行政组织视图中。", "AbstractOrgOpValidator_0",
                "bos-org-opplugin"));
        return null;
    }

    protected void addOrgErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addErrorMessage(dataEntity, message);
    }

    @Override
    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        super.addErrorMessage(dataEntity, message);
        // The id is added here so that direct calls to addErrorMessage are recorded too, not only
        // those made through addOrgErrorMessage.
        orgOpContext.getErrorIds().add(dataEntity.getDataEntity().getLong("id"));
    }
}
