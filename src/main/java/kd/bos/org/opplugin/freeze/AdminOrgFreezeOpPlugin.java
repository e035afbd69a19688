/*
 * Freeze variant of the administrative organization plugin: it reports freezing and supplies a
 * freeze validator bound to the shared operation context.
 */
package kd.bos.org.opplugin.freeze;

import kd.bos.entity.validate.AbstractValidator;

/**
 * 组织封存插件
 */
public class AdminOrgFreezeOpPlugin extends AbstractAdminOrgFreezeOpPlugin {

    @Override
    protected boolean isFreeze() {
        return true;
    }

    @Override
    protected AbstractValidator getAbstractValidator() {
        return new AdminOrgFreezeOpValidator(orgOpContext);
    }
}
