/*
 * Tests that the generic "freeze" and "unfreeze" operations on bos_org reach the same freeze
 * rules, reusing the helpers of AdminOrgFreezeOpPluginTest. One test drives the cloud directory in
 * sync mode 3 through a failed freeze, a freeze and an unfreeze. The other checks the messages for
 * a parent whose children are left unfrozen and for an org that was never frozen.
 */
package kd.bos.org.opplugin.freeze;

import static kd.bos.org.opplugin.freeze.AdminOrgFreezeOpPluginTest.adminStructure;
import static kd.bos.org.opplugin.freeze.AdminOrgFreezeOpPluginTest.errors;
import static kd.bos.org.opplugin.freeze.AdminOrgFreezeOpPluginTest.yzjOrgId;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Host;
import kd.bos.org.OrgTestData;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.yzj.service.YzjDirectory;

class OrgFreezeOpServicePluginTest {

    @BeforeEach
    void setUp() {
        OrgTestData.load();
    }

    @Test
    void inSyncMode3TheOrgServiceRemovesAFrozenOrgFromTheCloudDirectoryAndAddsItBack() {
        Host.loadJson("{\"bos_yzj_param\": [{\"enable\": true, \"syncmode\": 3}]}");
        YzjDirectory.add("y10", "Root", null, "1");

        // With no y11 in the directory, the delete for 11 fails with a message naming y11, and 11
        // stays unfrozen. Only 11 is reported.
        OperationResult result = OperationServiceHelper.executeOperate("freeze", "bos_org", new Object[] {11L, 13L}, null);
        assertEquals(Map.of(11L, "No organization y11 in the cloud directory."), errors(result));
        assertFalse(adminStructure(11L).getBoolean("isfreeze"));

        // Once y11 exists, freezing deletes it and blanks 11's stored cloud id. Unfreezing then
        // recreates 11 under y10.
        YzjDirectory.add("y11", "Alpha", "y10", "2");
        assertTrue(OperationServiceHelper.executeOperate("freeze", "bos_org", new Object[] {11L}, null).isSuccess());
        assertNull(YzjDirectory.getWeight("y11"));
        assertEquals("", yzjOrgId(11L));

        assertTrue(OperationServiceHelper.executeOperate("unfreeze", "bos_org", new Object[] {11L}, null).isSuccess());
        assertEquals("y10", YzjDirectory.getParent(yzjOrgId(11L)));
    }

    @Test
    void freezesAndUnfreezesThroughTheOrgService() {
        OperationResult result = OperationServiceHelper.executeOperate("freeze", "bos_org", new Object[] {11L, 12L}, null);

        // 11 is refused because its child 13 is not in the batch, while 12 freezes. Here the
        // messages are full text, not codes.
        assertEquals(Map.of(11L, "存在未封存的下级组织。"), errors(result));
        assertTrue(adminStructure(12L).getBoolean("isfreeze"));

        result = OperationServiceHelper.executeOperate("unfreeze", "bos_org", new Object[] {12L, 13L}, null);
        // 13 was never frozen, so it alone is reported, and 12 unfreezes.
        assertEquals(Map.of(13L, "组织未封存。"), errors(result));
        assertFalse(adminStructure(12L).getBoolean("isfreeze"));
    }
}
