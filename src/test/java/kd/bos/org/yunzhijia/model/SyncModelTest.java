/*
 * Tests the compare-rule singletons used when syncing orgs and users with the cloud directory.
 * refreshRules refills and returns the same list that getRules hands out, so a cleared list
 * regains its rules in place. The org rules include an id rule targeting yzjorgid. The user
 * singleton also supplies position, gender and charge lookups.
 */
package kd.bos.org.yunzhijia.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import org.junit.jupiter.api.Test;

class SyncModelTest {

    @Test
    void rulesRefreshInPlaceAndFindTheIdRule() {
        OrgCompareRuleSingleton orgRules = OrgCompareRuleSingleton.getInstance();
        List<CompareRule> rules = orgRules.getRules();
        rules.clear();
        assertSame(rules, orgRules.refreshRules());
        assertEquals(5, rules.size());
        assertEquals("yzjorgid", orgRules.getIdRule().getTargetFld());

        UserCompareRuleSingleton userRules = UserCompareRuleSingleton.getInstance();
        assertSame(userRules.getRules(), userRules.refreshRules());
        // There are 11 user rules and 3 positions, and the charge label for key "1" equals the
        // third position's label.
        assertEquals(11, userRules.getRules().size());
        assertEquals(3, userRules.refreshPositionList().size());
        assertEquals("女", userRules.getGenderMap().get("2"));
        assertEquals(userRules.getChargeMap().get("1"), userRules.getPositionList().get(2).getLabel());
    }
}
