/*
 * Before orgs are deleted, finds in each view the parents that will have no other child left and
 * saves their structure rows as leaves.
 */
package kd.bos.org.manager;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 组织结构叶子节点标识的维护。
 */
public class OrgLeafUtils {

    /**
     * 组织将被删除时，更新其上级的叶子标识：在各视图中，上级除这些组织外再无下级时成为叶子。在调用方的事务中执行。
     */
    public static void updateParentOrgLeaf(List<Long> orgIds) {
        List<DynamicObject> parents = new ArrayList<>();
        // Each structure row of a deleted org gives one view and one parent to check.
        for (DynamicObject row : QueryServiceHelper.query("bos_org_structure", "view,parent",
                new QFilter[] {new QFilter("org", "in", orgIds)})) {
            long viewId = row.getLong("view");
            long parentId = row.getLong("parent");
            // Skipped when there is no parent, when the parent is itself being deleted, or when it
            // has a child not in the list; e.g. deleting [20] whose parent 10 also has child 21 in
            // that view leaves 10 unchanged.
            if (parentId == 0L || orgIds.contains(parentId) || QueryServiceHelper.exists("bos_org_structure", new QFilter[] {
                    new QFilter("view", "=", viewId), new QFilter("parent", "=", parentId), new QFilter("org", "not in", orgIds)})) {
                continue;
            }
            for (DynamicObject parent : BusinessDataServiceHelper.load("bos_org_structure", "isleaf",
                    new QFilter[] {new QFilter("view", "=", viewId), new QFilter("org", "=", parentId)})) {
                parent.set("isleaf", Boolean.TRUE);
                parents.add(parent);
            }
        }
        // All parent rows collected are saved in one call at the end.
        SaveServiceHelper.save(parents.toArray(new DynamicObject[0]));
    }
}
