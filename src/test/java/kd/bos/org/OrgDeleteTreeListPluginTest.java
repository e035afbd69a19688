/*
 * Exercises the org delete tree list: node clicks list the node and its direct children, a
 * filter-panel search lists everything once, and a confirmed delete removes the org from the cloud
 * directory, bos_org, bos_org_structure and the tree while updating the parent's leaf flags. It
 * also covers refusals for no selection, a referenced org and an org the cloud directory lacks.
 */
package kd.bos.org;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.TreeView;
import kd.bos.host.FormRuntime;
import kd.bos.host.Host;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.yzj.service.YzjDirectory;

/** Besides the test data, C (14) under A (11) in both views, linked to the cloud directory as y14. */
class OrgDeleteTreeListPluginTest {

    static ListView open() {
        OrgTestData.load();
        // Org C is a leaf under 11 in both view 1 and view 15.
        Host.loadJson("{\"bos_org\": [{\"id\": 14, \"number\": \"C\", \"name\": \"C\", \"fyzjorgid\": \"y14\", \"isadministrative\": true,"
                + " \"structure\": [{\"view\": 1, \"viewparent\": 11, \"isleaf\": true}, {\"view\": 15, \"viewparent\": 11, \"isleaf\": true}]}]}");
        return FormRuntime.openList("bos_org_deletetreelist");
    }

    static List<Object> rows(ListView list) {
        // Primary keys of the rows currently listed, in list order.
        return list.getBillList().getRows().stream().map(DynamicObject::getPkValue).toList();
    }

    private static void delete(ListView list, long orgId) {
        // Selects one row, deletes, expects the single confirmation M00031 and answers Yes; a
        // refusal is then visible only in the notifications.
        list.getBillList().selectRows(orgId);
        list.itemClick("bar_delete");
        assertEquals(List.of("M00031"), list.getConfirmMessages());
        list.answer(MessageBoxResult.Yes);
    }

    private static boolean leaf(long orgId, long viewId) {
        return QueryServiceHelper.queryOne("bos_org_structure", "isleaf", new QFilter[] {new QFilter("org", "=", orgId),
                new QFilter("view", "=", viewId)}).getBoolean("isleaf");
    }

    @Test
    void deletesTheOrgFromTheCloudTheStoreAndTheTree() {
        ListView list = open();
        // Registers y14 under y11 so the cloud side agrees to the delete.
        YzjDirectory.add("y14", "C", "y11", "1");
        TreeView tree = list.getTreeView();
        assertEquals("10", tree.getNodes().get(0).getId());
        // Root node 10 is shown and, before any click, all five orgs are listed.
        assertEquals(5, rows(list).size());
        tree.treeNodeClick("10", "11");
        // Clicking 11 lists 11 with its direct child 14, and 14 appears two levels below the root
        // node.
        assertEquals(List.of(11L, 14L), rows(list));
        assertEquals("14", tree.getNodes().get(0).getChildren().get(0).getChildren().get(0).getId());
        // Clicking the root with an empty parent id lists all five again.
        tree.treeNodeClick("", "10");
        assertEquals(5, rows(list).size());
        tree.treeNodeClick("10", "11");

        delete(list, 14L);
        assertNull(YzjDirectory.getWeight("y14"));
        assertFalse(QueryServiceHelper.exists("bos_org", new QFilter[] {new QFilter("id", "=", 14L)}));
        assertFalse(QueryServiceHelper.exists("bos_org_structure", new QFilter[] {new QFilter("org", "=", 14L)}));
        // In view 15 org 11 becomes a leaf because C was its only child there; in view 1 it keeps
        // another child.
        assertTrue(leaf(11L, 15L));
        assertFalse(leaf(11L, 1L));
        assertNull(TreeView.find(tree.getNodes(), "14"));
        // The list shows only 11 once 14 is gone.
        assertEquals(List.of(11L), rows(list));
    }

    @Test
    void aSearchFromTheFilterPanelSkipsTheNodeFilterOnce() {
        ListView list = open();
        list.getTreeView().treeNodeClick("10", "11");
        // The search ignores the earlier node click and lists all five; the next click filters by
        // node again.
        list.search();
        assertEquals(5, rows(list).size());
        list.getTreeView().treeNodeClick("10", "11");
        assertEquals(List.of(11L, 14L), rows(list));
    }

    @Test
    void aDeleteNeedsASelectionAnUnreferencedOrgAndTheCloudsConsent() {
        ListView list = open();
        list.itemClick("bar_delete");
        // Without a selection only a tip appears and no confirmation is asked.
        assertEquals(List.of("tip: M00020"), list.getNotifications());
        assertTrue(list.getConfirmMessages().isEmpty());

        // Org 11 is refused with M00025 naming the referencing object and field; 14 is refused
        // because y14 was never added to the directory in this test.
        delete(list, 11L);
        delete(list, 14L);
        assertEquals(List.of("tip: M00020", "tip: M00025: 行政组织, 上级组织", "tip: No organization y14 in the cloud directory."),
                list.getNotifications());
        // Nothing was deleted, so all five rows remain.
        assertEquals(5, rows(list).size());
    }
}
