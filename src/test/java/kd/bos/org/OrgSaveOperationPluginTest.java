/*
 * Checks how the org save operation keeps bos_org_structure rows consistent: long number, full
 * name, level, leaf flag and parent follow the parent chain, moves and renames rewrite
 * descendants, and an emptied old parent turns into a leaf. It also covers an admin org save
 * storing rows as given, propagation of a new cloud id to children, a time zone record, a child
 * saved before its parent in one batch, removal of a view row, and cloud id assignment in sync
 * mode 3.
 */
package kd.bos.org;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Host;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.yzj.service.YzjDirectory;

class OrgSaveOperationPluginTest {

    @BeforeEach
    void setUp() {
        OrgTestData.load();
    }

    private static OperationResult save(String entity, DynamicObject... orgs) {
        return OperationServiceHelper.executeOperate("save", entity, orgs, null);
    }

    /** longnumber, fullname, level, isleaf and parent of an org's row in a view, as stored. */
    private static String row(long orgId, long viewId) {
        DynamicObject row = QueryServiceHelper.queryOne("bos_org_structure", "longnumber,fullname,level,isleaf,parent",
                new QFilter[] {new QFilter("org", "=", orgId), new QFilter("view", "=", viewId)});
        // Returns null when the org has no row in the view, which lets tests assert absence;
        // otherwise a string such as "R.A.A1 Root/Alpha/Alpha One 3 node 11".
        return row == null ? null : row.getString("longnumber") + " " + row.getString("fullname") + " "
                + row.getInt("level") + " " + (row.getBoolean("isleaf") ? "leaf" : "node") + " " + row.getLong("parent");
    }

    /**
     * Each new org gets exactly one structure row, in view 1; a parent id of 0 is used where the
     * parent is set later.
     */
    private static DynamicObject newOrg(String number, String name, long parentId) {
        DynamicObject org = BusinessDataServiceHelper.newDynamicObject("bos_org");
        org.set("number", number);
        org.set("name", name);
        DynamicObject structure = org.getDynamicObjectCollection("structure").addNew();
        structure.set("view", 1L);
        structure.set("viewparent", parentId);
        return org;
    }

    private static DynamicObject viewRow(DynamicObject org, long viewId) {
        // orElseThrow fails the test when the org has no row in that view.
        return org.getDynamicObjectCollection("structure").stream().filter(r -> r.getLong("view") == viewId)
                .findFirst().orElseThrow();
    }

    @Test
    void aNewOrgGetsItsPathUnderItsParentAndTheParentStopsBeingALeaf() {
        DynamicObject org = newOrg("C", "Gamma", 13L);

        assertTrue(save("bos_org", org).isSuccess());

        // Org 13 sits at level 3 under 11, so the new child becomes level 4 under R.A.A1 and 13
        // changes from leaf to node.
        assertEquals("R.A.A1.C Root/Alpha/Alpha One/Gamma 4 leaf 13", row(org.getLong("id"), 1L));
        assertEquals("R.A.A1 Root/Alpha/Alpha One 3 node 11", row(13L, 1L));
    }

    @Test
    void movingAndRenamingRewriteTheDescendantsAndTheOldParentBecomesALeaf() {
        DynamicObject alpha = BusinessDataServiceHelper.loadSingle(11L, "bos_org");
        // Moving A (11) under B (12) rewrites its descendant A1 to level 4 and makes B a node.
        viewRow(alpha, 1L).set("viewparent", 12L);
        assertTrue(save("bos_org", alpha).isSuccess());
        assertEquals("R.B.A.A1 Root/Beta/Alpha/Alpha One 4 leaf 11", row(13L, 1L));
        assertEquals("R.B Root/Beta 2 node 10", row(12L, 1L));

        DynamicObject beta = BusinessDataServiceHelper.loadSingle(12L, "bos_org");
        // Renaming B to BB/Bee rewrites the long numbers and full names of both A and A1.
        beta.set("number", "BB");
        beta.set("name", "Bee");
        assertTrue(save("bos_org", beta).isSuccess());
        assertEquals("R.BB.A R/Bee/Alpha 3 node 12", row(11L, 1L));
        assertEquals("R.BB.A.A1 R/Bee/Alpha/Alpha One 4 leaf 11", row(13L, 1L));

        DynamicObject alphaOne = BusinessDataServiceHelper.loadSingle(13L, "bos_org");
        // Moving A1 to the root gives level 2, and A, now without children in view 1, becomes a
        // leaf.
        viewRow(alphaOne, 1L).set("viewparent", 10L);
        assertTrue(save("bos_org", alphaOne).isSuccess());
        assertEquals("R.A1 R/Alpha One 2 leaf 10", row(13L, 1L));
        assertEquals("R.BB.A R/Bee/Alpha 3 leaf 12", row(11L, 1L));
    }

    @Test
    void theAdminOrgSaveStoresTheRowsAsGiven() {
        DynamicObject org = newOrg("C", "Gamma", 13L);
        // The given longnumber, fullname and level are kept, while the parent 13 still becomes a
        // node.
        viewRow(org, 1L).set("longnumber", "X");
        viewRow(org, 1L).set("fullname", "Given");
        viewRow(org, 1L).set("level", 7);

        assertTrue(save("bos_adminorg", org).isSuccess());

        assertEquals("X Given 7 leaf 13", row(org.getLong("id"), 1L));
        assertEquals("R.A.A1 Root/Alpha/Alpha One 3 node 11", row(13L, 1L));
    }

    @Test
    void aNewCloudDirectoryIdReachesTheChildrenAndANewTimeZoneIsSaved() {
        Host.loadJson("{\"inte_timezone\": [{\"id\": 8, \"number\": \"UTC+8\", \"name\": \"Beijing\"}]}");
        DynamicObject alpha = BusinessDataServiceHelper.loadSingle(11L, "bos_org");
        alpha.set("fyzjorgid", "y11b");
        alpha.set("timezone", 8L);

        assertTrue(save("bos_org", alpha).isSuccess());

        // Child 13's row in view 1 takes the new cloud id y11b as its cloud parent id.
        assertEquals("y11b", QueryServiceHelper.queryOne("bos_org_structure", "yzjparentorgid",
                new QFilter[] {new QFilter("org", "=", 13L), new QFilter("view", "=", 1L)}).getString("yzjparentorgid"));
        // A time zone record for org 11 stores time zone 8.
        assertEquals(8L, QueryServiceHelper.queryOne("inte_orgtimezone", "timezone",
                new QFilter[] {new QFilter("org", "=", 11L)}).getLong("timezone"));
    }

    @Test
    void aChildListedBeforeItsParentInOneBatchFollowsTheParentsNewPath() {
        DynamicObject parent = newOrg("P", "Pi", 12L);
        DynamicObject child = newOrg("Q", "Rho", 0L);
        save("bos_org", parent);
        // The parent is set as the object itself, and its name changes before the batch save.
        viewRow(child, 1L).set("viewparent", parent);
        parent.set("name", "Phi");

        // Although the child comes first in the batch, its path uses the parent's new name Phi.
        assertTrue(save("bos_org", child, parent).isSuccess());

        assertEquals("R.B.P.Q Root/Beta/Phi/Rho 4 leaf " + parent.getLong("id"), row(child.getLong("id"), 1L));
        assertEquals("R.B.P Root/Beta/Phi 3 node 12", row(parent.getLong("id"), 1L));
    }

    @Test
    void orgsUnderARemovedViewRowMoveToTheirGrandparent() {
        // Reloads 13 with rows under 11 in both views 1 and 15.
        Host.loadJson("{\"bos_org\": [{\"id\": 13, \"number\": \"A1\", \"name\": \"Alpha One\", \"structure\": ["
                + "{\"view\": 1, \"viewparent\": 11, \"longnumber\": \"R.A.A1\", \"fullname\": \"Root/Alpha/Alpha One\", \"level\": 3},"
                + "{\"view\": 15, \"viewparent\": 11, \"longnumber\": \"R.A.A1\", \"fullname\": \"Root/Alpha/Alpha One\", \"level\": 3, \"isleaf\": true}]}]}");
        DynamicObject alpha = BusinessDataServiceHelper.loadSingle(11L, "bos_org");
        // Removes only org 11's row in view 15.
        alpha.getDynamicObjectCollection("structure").remove(viewRow(alpha, 15L));

        assertTrue(save("bos_org", alpha).isSuccess());

        assertNull(row(11L, 15L));
        // In view 15, 13 moves up to root 10 at level 2, while its view 1 row keeps parent 11.
        assertEquals("R.A1 Root/Alpha One 2 leaf 10", row(13L, 15L));
        assertTrue(row(13L, 1L).endsWith(" 11"));
    }

    @Test
    void inSyncMode3ANewOrgGetsItsCloudIdUnlessTheDirectoryLacksItsParent() {
        // Enables cloud sync in mode 3; only y11 exists in the directory.
        Host.loadJson("{\"bos_yzj_param\": [{\"enable\": true, \"syncmode\": 3}]}");
        YzjDirectory.add("y11", "Alpha", null, null);
        DynamicObject underAlpha = newOrg("C", "Gamma", 11L);
        DynamicObject underRoot = newOrg("D", "Delta", 10L);

        OperationResult result = save("bos_org", underAlpha, underRoot);

        // The org under 11 succeeds and receives a cloud id; the org under the root fails and gets
        // no structure row.
        assertEquals(List.of(underAlpha.getPkValue()), result.getSuccessPkIds());
        assertFalse(underAlpha.getString("fyzjorgid").isEmpty());
        assertNull(row(underRoot.getLong("id"), 1L));
    }
}
