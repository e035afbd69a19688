/*
 * Adds only OrgUnFreezeOpValidator as this plugin's validator; the superclass's onAddValidators is
 * not called here.
 */
package kd.bos.org.opplugin.freeze;

import kd.bos.entity.plugin.AddValidatorsEventArgs;

/**
 * 业务组织解冻插件
 */
public class OrgUnFreezeOpServicePlugin extends AbstractOrgFreezeOpServicePlugin {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new OrgUnFreezeOpValidator());
    }
}
