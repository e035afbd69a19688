/*
 * Tree list plugin for administrative orgs that refreshes the tree after freeze or unfreeze and
 * trims export data to one view. After either operation it passes the primary keys that succeeded
 * to the inherited refreshTreeAfterDoOperation, with true for freeze and false for unfreeze.
 * Export rows are pruned in place, so each org keeps only the structures whose view id is 1, the
 * same id it reports as the sort view.
 */
package kd.bos.orgview;

import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;

/**
 * 行政组织主结构列表插件
 */
public class AdminOrgEntityTreeListPlugin extends AdminOrgBaseFormTreeListPlugin {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        // An operation with no result has no succeeded keys, so nothing is refreshed.
        if (operationResult == null) {
            return;
        }
        List<Object> successPkIds = operationResult.getSuccessPkIds();
        if ("freeze".equals(args.getOperateKey())) {
            refreshTreeAfterDoOperation(successPkIds, true, "freeze");
        } else if ("unfreeze".equals(args.getOperateKey())) {
            refreshTreeAfterDoOperation(successPkIds, false, "unfreeze");
        }
    }

    /**
     * 行政组织导出，需要过滤掉非行政组织视图的结构
     */
    @Override
    protected void rebuildAfterQueryOfExport(DynamicObject[] queryValues) {
        for (DynamicObject orgObj : queryValues) {
            DynamicObjectCollection structureCol = orgObj.getDynamicObjectCollection("structure");
            // 过滤掉除了行政组织视图的组织
            Iterator<DynamicObject> iterator = structureCol.iterator();
            while (iterator.hasNext()) {
                DynamicObject structureObj = iterator.next();
                DynamicObject viewObj = structureObj.getDynamicObject("view");
                // Rows with no view are removed along with rows on any other view; removing
                // through the iterator keeps the walk over the collection valid.
                if (viewObj == null || 1 != viewObj.getLong("id")) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    protected Long getSortViewId() {
        // 行政组织
        return 1L;
    }

    @Override
    public boolean isUseDefaultClickEvent() {
        return true;
    }

}
