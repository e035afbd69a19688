package kd.bos.org.opplugin.freeze;

import static kd.bos.org.opplugin.freeze.AdminOrgFreezeOpPluginTest.adminStructure;
import static kd.bos.org.opplugin.freeze.AdminOrgFreezeOpPluginTest.errors;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.org.OrgTestData;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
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

    @Test
    void fromTheStructureListTheRowsNameTheOrgs() {
        OperateOption option = OperateOption.create();
        option.setVariableValue("_from_adminorg_structure_list_", "true");
        DynamicObject[] rows = kd.bos.servicehelper.BusinessDataServiceHelper.load("bos_adminorg_structure", "org",
                new QFilter[] {new QFilter("view", "=", 1L), new QFilter("org", "in", new Long[] {12L, 13L})});

        OperationResult result = OperationServiceHelper.executeOperate("freeze", "bos_adminorg_structure", rows, option);

        assertTrue(result.isSuccess());
        assertTrue(QueryServiceHelper.queryOne("bos_org_structure", "isfreeze",
                new QFilter[] {new QFilter("org", "=", 13L), new QFilter("view", "=", 1L)}).getBoolean("isfreeze"));
    }
}
