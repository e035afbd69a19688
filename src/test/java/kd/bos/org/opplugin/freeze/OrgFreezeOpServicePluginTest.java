package kd.bos.org.opplugin.freeze;

import static kd.bos.org.opplugin.freeze.AdminOrgFreezeOpPluginTest.adminStructure;
import static kd.bos.org.opplugin.freeze.AdminOrgFreezeOpPluginTest.errors;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.org.OrgTestData;
import kd.bos.servicehelper.operation.OperationServiceHelper;

class OrgFreezeOpServicePluginTest {

    @BeforeEach
    void setUp() {
        OrgTestData.load();
    }

    @Test
    void freezesAndUnfreezesThroughTheOrgService() {
        OperationResult result = OperationServiceHelper.executeOperate("freeze", "bos_org", new Object[] {11L, 12L}, null);

        assertEquals(Map.of(11L, "存在未封存的下级组织。"), errors(result));
        assertTrue(adminStructure(12L).getBoolean("isfreeze"));

        result = OperationServiceHelper.executeOperate("unfreeze", "bos_org", new Object[] {12L, 13L}, null);
        assertEquals(Map.of(13L, "组织未封存。"), errors(result));
        assertFalse(adminStructure(12L).getBoolean("isfreeze"));
    }
}
