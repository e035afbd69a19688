/*
 * Adds the org field to the loaded properties when the operation option marks the call as coming
 * from the admin-org structure list, where the organization is reached through that reference.
 */
package kd.bos.org.opplugin.freeze;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

public abstract class AbstractOrgFreezeOpServicePlugin extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // 判断是否来源管理组织列表
        String fromAdminOrgStructureParam = getOption().getVariableValue("_from_adminorg_structure_list_",
                Boolean.FALSE.toString());
        boolean isFromAdminOrgStructureParam = Boolean.parseBoolean(fromAdminOrgStructureParam);
        if (isFromAdminOrgStructureParam) {
            e.getFieldKeys().add("org");
        }
    }
}
