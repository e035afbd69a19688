/*
 * Maintenance form plugin that marks the bound org as administrative and reports view type 01.
 */
package kd.bos.orgview;

import java.util.EventObject;

import kd.bos.org.OrgFormPlugin;

/**
 * 行政组织维护表单插件
 */
public class AdminOrgPlugin extends OrgFormPlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        getModel().setValue("fisadministrative", Boolean.TRUE);
        // Clearing the changed flag stops the forced administrative value from counting as an
        // edit.
        getModel().setDataChanged(false);
    }

    /**
     * 返回行政组织视图类型
     */
    @Override
    public String getOrgViewType() {
        return "01";
    }
}
