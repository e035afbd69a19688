package kd.bos.org.opplugin.config;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

/**
 * 【组织主数据】基础设置 保存事件
 */
public class OrgConfigSaveOpPlugin extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // Separator checks and the rewrite of stored full names all run in this validator.
        e.addValidator(new OrgConfigSaveOpValidator());
    }
}
