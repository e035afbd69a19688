/*
 * Tests the org view list. With the org config's sortfields set to "view, longnumber desc", rows
 * come out by view and, within each view, by long number descending. The tblcleanrootcache button
 * clears BaseOrgCache, so the next read sees org 10 renamed.
 */
package kd.bos.orgview;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.base.cache.BaseOrgCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.FormRuntime;
import kd.bos.mvc.list.ListView;
import kd.bos.org.OrgTestData;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class OrgViewListPluginTest {

    private static void set(String entity, long id, String field, String value) {
        DynamicObject obj = BusinessDataServiceHelper.loadSingle(id, entity);
        obj.set(field, value);
        SaveServiceHelper.save(new DynamicObject[] {obj});
    }

    @Test
    void listsInTheConfiguredOrderAndCleansTheCachedRootOrg() {
        OrgTestData.load();
        set("bos_org_config", 1L, "sortfields", "view, longnumber desc");
        ListView list = FormRuntime.openList("bos_org_viewlist");
        assertEquals(List.of("R.B", "R.A.A1", "R.A", "R", "R.A", "R"),
                list.getBillList().getRows().stream().map(r -> r.getString("longnumber")).toList());

        assertEquals("Root", BaseOrgCache.getRootOrg().getString("name"));
        set("bos_org", 10L, "name", "Top");
        // The cache keeps the org it read first, so the rename stays unseen until the cache is
        // cleared.
        assertEquals("Root", BaseOrgCache.getRootOrg().getString("name"));
        list.itemClick("tblcleanrootcache");
        assertEquals("Top", BaseOrgCache.getRootOrg().getString("name"));
    }
}
