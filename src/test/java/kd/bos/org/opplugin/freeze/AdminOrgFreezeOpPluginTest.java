/*
 * Tests freezing and unfreezing administrative orgs through the "freeze" and "unfreeze" operations
 * on bos_adminorg, using the fixture reloaded before each test. Before running, tests seed extra
 * orgs, registered checkers and the cloud sync parameter through Host.loadJson and YzjDirectory.
 * They then check per-record errors, view-1 structure flags and the cloud directory. The static
 * helpers for errors, structure rows and cloud ids are also imported by
 * OrgFreezeOpServicePluginTest. In the fixture, 10 is the root, 11 and 12 sit under it, and 13
 * sits under 11.
 */
package kd.bos.org.opplugin.freeze;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Host;
import kd.bos.org.OrgTestData;
import kd.bos.org.service.common.OrgChecker;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.yzj.service.YzjDirectory;

class AdminOrgFreezeOpPluginTest {

    /** A checker registered for freeze that refuses org 13. */
    public static class RefuseAlphaOne implements OrgChecker {
        @Override
        public Map<Long, Map<Long, Set<String>>> check(List<Long> orgIds, List<Long> viewIds, Map<String, Object> params) {
            return orgIds.contains(13L) ? Map.of(13L, Map.of(0L, Set.of("busy"))) : Map.of();
        }
    }

    @BeforeEach
    void setUp() {
        OrgTestData.load();
    }

    /**
     * Maps each error's primary key to its message. A second error for the same key overwrites the
     * first, so each test expects at most one message per org.
     */
    static Map<Object, String> errors(OperationResult result) {
        Map<Object, String> errors = new HashMap<>();
        result.getAllErrorOrValidateInfo().forEach(e -> errors.put(e.getPkValue(), e.getMessage()));
        return errors;
    }

    /**
     * Reads the org's structure row in view 1, the view every freeze test checks.
     */
    static DynamicObject adminStructure(long orgId) {
        return QueryServiceHelper.queryOne("bos_org_structure", "isfreeze,sealuptime,yzjorgid,yzjparentorgid",
                new QFilter[] {new QFilter("org", "=", orgId), new QFilter("view", "=", 1L)});
    }

    static String yzjOrgId(long orgId) {
        return QueryServiceHelper.queryOne("bos_org", "fyzjorgid", new QFilter[] {new QFilter("id", "=", orgId)})
                .getString("fyzjorgid");
    }

    /**
     * Passes a fresh OperateOption. The ids are boxed Longs, which match the Long keys that
     * errors() returns.
     */
    private static OperationResult run(String key, Long... ids) {
        return OperationServiceHelper.executeOperate(key, "bos_adminorg", ids, OperateOption.create());
    }

    @Test
    void freezesLeavesAndCoveredParentsAndRefusesTheRoot() {
        // 11, 12 and 13 all freeze because 11's child 13 is in the same batch. Root 10 is refused
        // with M00078 and stays unfrozen.
        OperationResult result = run("freeze", 10L, 11L, 12L, 13L);

        assertEquals(Map.of(10L, "M00078"), errors(result));
        assertEquals(Set.of(11L, 12L, 13L), Set.copyOf(result.getSuccessPkIds()));
        assertTrue(adminStructure(11L).getBoolean("isfreeze"));
        assertNotNull(adminStructure(13L).get("sealuptime"));
        assertFalse(adminStructure(10L).getBoolean("isfreeze"));
    }

    @Test
    void refusesFrozenOrgsAndParentsWithChildrenLeftOut() {
        // Freezing 12 first makes the second attempt fail with M00212. 11 fails with M00214
        // because its child 13 is left out of the second batch.
        run("freeze", 12L);
        OperationResult result = run("freeze", 11L, 12L);

        assertEquals(Map.of(11L, "M00214", 12L, "M00212"), errors(result));
    }

    @Test
    void aCheckerFailureSpreadsToItsAncestorsInTheBatch() {
        Host.loadJson("{\"bos_org_checkerregister\": [{\"operation\": \"freeze\", \"method\": \"validate\", \"checkerclass\": \""
                + RefuseAlphaOne.class.getName() + "\"}], \"bos_yzj_param\": [{\"enable\": true, \"syncmode\": 3}]}");
        YzjDirectory.add("y11", "Alpha", "y10", "2");
        // Org 14 is a leaf under 11 with no part in 13's failure.
        Host.loadJson("{\"bos_org\": [{\"id\": 14, \"number\": \"A\", \"name\": \"A\", \"isadministrative\": true,"
                + " \"structure\": [{\"view\": 1, \"viewparent\": 11, \"longnumber\": \"R.A.A\", \"isleaf\": true}]}]}");
        OperationResult result = run("freeze", 11L, 13L, 14L);

        // 13 fails with the checker's "busy". The failure spreads to its batch ancestor 11 as
        // M00215 naming Alpha One, so 11 stays unfrozen and keeps y11, while sibling 14 still
        // freezes.
        assertEquals(Map.of(13L, "busy", 11L, "M00215: Alpha One"), errors(result));
        assertFalse(adminStructure(11L).getBoolean("isfreeze"));
        assertNotNull(YzjDirectory.getWeight("y11"));
        assertTrue(adminStructure(14L).getBoolean("isfreeze"));
    }

    @Test
    void inSyncMode3TheCloudDirectoryOrgsAreDeleted() {
        Host.loadJson("{\"bos_yzj_param\": [{\"enable\": true, \"syncmode\": 3}]}");
        
        YzjDirectory.add("y11", "Alpha", "y10", "2");

        // In sync mode 3, freezing 11 together with its child deletes y11 from the directory. It
        // also blanks 11's stored cloud id and 13's cloud parent id.
        OperationResult result = run("freeze", 11L, 13L);

        assertTrue(result.isSuccess());
        assertNull(YzjDirectory.getWeight("y11"));
        assertEquals("", QueryServiceHelper.queryOne("bos_org", "fyzjorgid", new QFilter[] {new QFilter("id", "=", 11L)})
                .getString("fyzjorgid"));
        assertEquals("", adminStructure(13L).getString("yzjparentorgid"));
    }

    @Test
    void unfreezesFrozenOrgsUnderUnfrozenParents() {
        run("freeze", 11L, 12L, 13L);
        // 13 is refused with M00216 because its parent 11 stays frozen. 12, whose parent 10 is not
        // frozen, unfreezes and its sealuptime is cleared, even though it is listed after 13.
        OperationResult result = run("unfreeze", 13L, 12L);

        assertEquals(Map.of(13L, "M00216"), errors(result));
        assertFalse(adminStructure(12L).getBoolean("isfreeze"));
        assertNull(adminStructure(12L).get("sealuptime"));

        // With its parent 11 in the same batch, 13 can unfreeze.
        assertTrue(run("unfreeze", 11L, 13L).isSuccess());
        assertFalse(adminStructure(13L).getBoolean("isfreeze"));
    }

    @Test
    void aParentLeftFrozenKeepsItsChildAndGrandchildFrozen() {
        Host.loadJson("{\"bos_org\": [{\"id\": 14, \"number\": \"A2\", \"name\": \"A2\", \"isadministrative\": true,"
                + " \"structure\": [{\"view\": 1, \"viewparent\": 13, \"longnumber\": \"R.A.A1.A2\", \"isleaf\": true}]}]}");
        run("freeze", 11L, 13L, 14L);
        // Adds unfrozen org 15 whose full name Root/Alpha equals 11's, so unfreezing 11 is refused
        // as a duplicate.
        Host.loadJson("{\"bos_org\": [{\"id\": 15, \"number\": \"A9\", \"name\": \"Alpha\", \"structure\": [{\"view\": 1,"
                + " \"viewparent\": 10, \"fullname\": \"Root/Alpha\", \"longnumber\": \"R.A9\", \"level\": 2}]}]}");

        Map<Object, String> errors = errors(run("unfreeze", 11L, 13L, 14L));

        // Because 11 is refused, both its child 13 and grandchild 14 get M00216, and 14 stays
        // frozen.
        assertTrue(errors.get(11L).contains("Root/Alpha"));
        assertEquals("M00216", errors.get(13L));
        assertEquals("M00216", errors.get(14L));
        assertTrue(adminStructure(14L).getBoolean("isfreeze"));
    }

    @Test
    void inSyncMode3UnfreezingAParentWithItsChildKeepsTheChildUnderIt() {
        Host.loadJson("{\"bos_yzj_param\": [{\"enable\": true, \"syncmode\": 3}]}");
        YzjDirectory.add("y10", "Root", null, "1");
        YzjDirectory.add("y11", "Alpha", "y10", "2");
        run("freeze", 11L, 13L);

        // Unfreezing recreates the directory entries parent first, although 13 is listed before
        // 11. 11 goes back under y10, and 13 goes under 11's new cloud id.
        assertTrue(run("unfreeze", 13L, 11L).isSuccess());

        assertEquals("y10", YzjDirectory.getParent(yzjOrgId(11L)));
        assertEquals(yzjOrgId(11L), YzjDirectory.getParent(yzjOrgId(13L)));
    }

    @Test
    void unfreezeRefusesDisabledUnfrozenAndDuplicateFullNames() {
        // Freezes 12, so 11 is the only batch member that was never frozen.
        run("freeze", 12L);
        // Adds disabled org 14, and unfrozen org 15 whose full name Root/Beta clashes with 12's.
        Host.loadJson("{\"bos_org\": [{\"id\": 14, \"number\": \"D\", \"name\": \"Delta\", \"enable\": \"0\"},"
                + " {\"id\": 15, \"number\": \"B2\", \"name\": \"Beta\", \"structure\": [{\"view\": 1, \"viewparent\": 10,"
                + " \"fullname\": \"Root/Beta\", \"longnumber\": \"R.B2\", \"level\": 2}]}]}");

        Map<Object, String> errors = errors(run("unfreeze", 11L, 12L, 14L));

        // 11 was never frozen and gets M00213. 12 is refused with its clashing full name, and
        // disabled 14 gets M00090.
        assertEquals("M00213", errors.get(11L));
        assertTrue(errors.get(12L).contains("Root/Beta"));
        assertEquals("M00090", errors.get(14L));
    }
}
