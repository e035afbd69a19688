/*
 * Runs the disable and enable operations on bos_org. It covers refusal of an unfrozen org in the
 * admin tree, a registered checker refusing org 15, the disabler and disable date being set and
 * cleared, and a licence refusal for a corporate org after the galaxyultimate flag is set.
 */
package kd.bos.org;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Host;
import kd.bos.org.service.common.OrgChecker;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

class OrgDisableEnableTest {

    /** A checker registered for disable that refuses org 15. */
    public static class RefuseDelta implements OrgChecker {
        @Override
        public Map<Long, Map<Long, Set<String>>> check(List<Long> orgIds, List<Long> viewIds, Map<String, Object> params) {
            // When org 15 is among the ids, the message "in use" is returned under it, and it
            // surfaces as that org's error text; any other batch gets an empty map.
            return orgIds.contains(15L) ? Map.of(15L, Map.of(0L, Set.of("in use"))) : Map.of();
        }
    }

    /** Besides the admin tree: 14, a corporate org, and 15, both outside the admin view. */
    @BeforeEach
    void setUp() {
        OrgTestData.load();
        // Org 14 uses pattern 1, whose pattern type is "1"; org 15 has no pattern.
        Host.loadJson("{\"bos_org_pattern\": [{\"id\": 1, \"number\": \"C\", \"patterntype\": \"1\"}],"
                + "\"bos_org\": [{\"id\": 14, \"number\": \"C\", \"name\": \"Corp\", \"orgpattern\": 1},"
                + " {\"id\": 15, \"number\": \"D\", \"name\": \"Delta\"}]}");
    }

    static OperationResult run(String key, Long... ids) {
        // Runs the operation on bos_org without options.
        return OperationServiceHelper.executeOperate(key, "bos_org", ids, null);
    }

    static Map<Object, String> errors(OperationResult result) {
        Map<Object, String> errors = new HashMap<>();
        // Keyed by primary key, so a second message for the same org would replace the first.
        result.getAllErrorOrValidateInfo().forEach(e -> errors.put(e.getPkValue(), e.getMessage()));
        return errors;
    }

    @Test
    void disablesFrozenOrOutsideOrgsUnlessACheckerRefuses() {
        // Registers RefuseDelta as a validate-method checker for disable.
        Host.loadJson("{\"bos_org_checkerregister\": [{\"operation\": \"disable\", \"method\": \"validate\", \"checkerclass\": \""
                + RefuseDelta.class.getName() + "\"}]}");
        // Freezes 12 through the admin org entity first.
        OperationServiceHelper.executeOperate("freeze", "bos_adminorg", new Object[] {12L}, null);

        OperationResult result = run("disable", 11L, 12L, 14L, 15L);

        // Org 11, unfrozen in the admin tree, is refused with M00129, and 15 by the checker;
        // frozen 12 and outside org 14 succeed.
        assertEquals(Map.of(11L, "M00129", 15L, "in use"), errors(result));
        assertEquals(List.of(12L, 14L), result.getSuccessPkIds());
        DynamicObject org = BusinessDataServiceHelper.loadSingle(14L, "bos_org");
        assertEquals("0", org.getString("enable"));
        // User 1 is recorded as disabler, and a disable date is set.
        assertEquals(1L, org.getLong("disabler"));
        assertNotNull(org.get("disabledate"));
    }

    @Test
    void enablingClearsTheDisabler() {
        run("disable", 14L);

        assertEquals(List.of(14L), run("enable", 14L).getSuccessPkIds());
        DynamicObject org = BusinessDataServiceHelper.loadSingle(14L, "bos_org");
        assertEquals("1", org.getString("enable"));
        // Enabling resets the disabler to 0 and clears the date.
        assertEquals(0L, org.getLong("disabler"));
        assertNull(org.get("disabledate"));
    }

    @Test
    void onTheGalaxyUltimateEditionTheLicenceAllowsNoCorporateOrg() {
        run("disable", 14L, 15L);
        // The edition flag is loaded only after both orgs are disabled, so only enabling meets it.
        Host.loadJson("{\"bos_platform_param\": [{\"galaxyultimate\": true}]}");

        OperationResult result = run("enable", 14L, 15L);

        // Only corporate org 14 is refused, with M00152 and its two arguments; 15 is enabled.
        assertEquals(Map.of(14L, "M00152: 0, 1"), errors(result));
        assertEquals(List.of(15L), result.getSuccessPkIds());
    }
}
