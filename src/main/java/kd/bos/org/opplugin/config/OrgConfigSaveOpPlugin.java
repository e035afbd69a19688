package kd.bos.org.opplugin.config;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

/**
 * 【组织主数据】基础设置 保存事件
 */
public class OrgConfigSaveOpPlugin extends AbstractOperationServicePlugIn {

    private final OrgConfigSaveOpValidator validator = new OrgConfigSaveOpValidator();

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // Separator checks and the rewrite of stored full names all run in this validator.
        e.addValidator(validator);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // The rewritten full names are saved with the config, and rolled back with it.
        validator.saveFullNameSeparation();
    }
}
