/*
 * Sets up the admin-org unfreeze operation on top of AbstractAdminOrgFreezeOpPlugin. isFreeze
 * answers false, two more fields are loaded with each org, and the shared orgOpContext is passed
 * to both validators this plugin adds.
 */
package kd.bos.org.opplugin.freeze;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.org.opplugin.save.OrgSaveOpSyncYunzhijiaValidator;

/**
 * 组织解冻插件
 */
public class AdminOrgUnFreezeOpPlugin extends AbstractAdminOrgFreezeOpPlugin {

    @Override
    protected boolean isFreeze() {
        return false;
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // The keys added here are appended to the superclass's list, so the fields it requests are
        // still loaded.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("orgbizfunction");
        fieldKeys.add("structure.fullname");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // This sync validator is added after the superclass's validators and uses the same
        // orgOpContext.
        e.addValidator(new OrgSaveOpSyncYunzhijiaValidator(orgOpContext));
    }

    @Override
    protected AbstractValidator getAbstractValidator() {
        return new AdminOrgUnFreezeOpValidator(orgOpContext);
    }
}
