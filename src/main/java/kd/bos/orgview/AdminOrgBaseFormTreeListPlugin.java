/*
 * Specializes the org-structure tree list to view type and view number "01", and adds an export
 * hook: after the parent's export handling, the queried rows go to rebuildAfterQueryOfExport,
 * which leaves them unchanged unless overridden.
 */
package kd.bos.orgview;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.events.AfterQueryOfExportEvent;

/**
 * 行政组织的树形列表插件基类：行政组织视图（01）；导出时可由子类重整查询到的数据。
 */
public class AdminOrgBaseFormTreeListPlugin extends OrgStructureTreeListPlugin {

    @Override
    public void initializeOrgView() {
        this.setOrgViewType("01");
        this.setOrgViewNumber("01");
    }

    @Override
    public void afterQueryOfExport(AfterQueryOfExportEvent e) {
        // The parent runs first, so an override of the hook sees the rows as the parent left them.
        super.afterQueryOfExport(e);
        rebuildAfterQueryOfExport(e.getQueryValues());
    }

    /**
     * 重整导出查询到的数据，缺省不变。
     */
    protected void rebuildAfterQueryOfExport(DynamicObject[] queryValues) {
    }
}
