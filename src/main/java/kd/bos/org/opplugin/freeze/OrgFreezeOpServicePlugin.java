/*
 * Adds only OrgFreezeOpValidator as this plugin's validator; the superclass's onAddValidators is
 * not called here.
 */
package kd.bos.org.opplugin.freeze;

import kd.bos.entity.plugin.AddValidatorsEventArgs;

/**
 * 冻结业务组织插件
 */
public class OrgFreezeOpServicePlugin extends AbstractOrgFreezeOpServicePlugin {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new OrgFreezeOpValidator());
    }
}
