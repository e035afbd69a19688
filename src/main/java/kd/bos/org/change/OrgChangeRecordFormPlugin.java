/*
 * When a change record is created, copies the changetype custom parameter passed by the caller
 * into the model, without marking the form as modified.
 */
package kd.bos.org.change;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 《组织变更》的表单插件
 */
public class OrgChangeRecordFormPlugin extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        // 根据参数给变更类型赋值
        Object changeType = this.getView().getFormShowParameter().getCustomParam("changetype");
        if (changeType != null) {
            getModel().setValue("changetype", changeType);
            getModel().setDataChanged(false);
        }
    }
}
