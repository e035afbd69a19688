/*
 * Tests the "bizfreeze" operation on bos_org, which freezes an org's tree in the view named by a
 * handover entry and records the handover. The helper passes the handovers as a JSON array in the
 * option variable orgbizhandover. Each entry gives org, biz (the view id, here 15) and optionally
 * handoverorg. Results are checked on structure rows per org and view, and on bos_org_handover
 * rows rendered as "biz:org>handoverorg by creator".
 */
package kd.bos.org.opplugin.freezebiz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.org.OrgTestData;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

class OrgBizFreezeOpServicePluginTest {

    @BeforeEach
    void setUp() {
        OrgTestData.load();
    }

    private static OperationResult bizFreeze(String handovers, Long... ids) {
        // A new option per call keeps one call's handovers out of the next.
        OperateOption option = OperateOption.create();
        option.setVariableValue("orgbizhandover", handovers);
        return OperationServiceHelper.executeOperate("bizfreeze", "bos_org", ids, option);
    }

    private static DynamicObject structure(long orgId, long viewId) {
        return QueryServiceHelper.queryOne("bos_org_structure", "isfreeze,sealuptime",
                new QFilter[] {new QFilter("org", "=", orgId), new QFilter("view", "=", viewId)});
    }

    private static List<String> handovers() {
        return QueryServiceHelper.query("bos_org_handover", "biz,org,handoverorg,creator", null).stream()
                .map(r -> r.get("biz") + ":" + r.get("org") + ">" + r.get("handoverorg") + " by " + r.get("creator")).toList();
    }

    @Test
    void freezesTheTreesOfTheHandedOverTypeAndRecordsTheHandover() {
        // Only 11 has a handover, so only its view-15 row is frozen and stamped with sealuptime.
        // 10 succeeds without changing its view-15 row, and 11's view 1 is untouched. One handover
        // is recorded, with creator 1.
        OperationResult result = bizFreeze("[{\"org\": 11, \"biz\": 15, \"handoverorg\": 10}]", 10L, 11L);

        assertEquals(List.of(10L, 11L), result.getSuccessPkIds());
        assertTrue(structure(11L, 15L).getBoolean("isfreeze"));
        assertNotNull(structure(11L, 15L).get("sealuptime"));
        assertFalse(structure(11L, 1L).getBoolean("isfreeze"));
        assertFalse(structure(10L, 15L).getBoolean("isfreeze"));
        assertEquals(List.of("15:11>10 by 1"), handovers());
    }

    @Test
    void anOrgFrozenInTheTreeIsRefusedAndNoHandoverWithoutATarget() {
        bizFreeze("[{\"org\": 11, \"biz\": 15, \"handoverorg\": 10}]", 11L);

        // 11 is already frozen in view 15, so it is refused with M00212, while 10 freezes in view
        // 15. 10's entry has no handoverorg and 11 was refused, so no handover row is added and
        // only the first record remains.
        OperationResult result = bizFreeze("[{\"org\": 11, \"biz\": 15, \"handoverorg\": 12}, {\"org\": 10, \"biz\": 15}]", 10L, 11L);

        assertEquals("M00212: unit", result.getAllErrorOrValidateInfo().get(0).getMessage());
        assertEquals(List.of(10L), result.getSuccessPkIds());
        assertTrue(structure(10L, 15L).getBoolean("isfreeze"));
        assertEquals(List.of("15:11>10 by 1"), handovers());
    }
}
