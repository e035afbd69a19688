/*
 * Tests saving the org config's full-name separator through the "save" operation on
 * bos_org_config. Each test reloads the shared fixture, loads config record 1, changes fullnamesep
 * and runs the save. It then checks the stored separator and the full names of org 11. Org 11
 * starts with two structure rows named "Root/Alpha", so a successful save must rewrite both, and a
 * refused one must leave both alone.
 */
package kd.bos.org.opplugin.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Host;
import kd.bos.org.OrgTestData;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

class OrgConfigSaveOpPluginTest {

    @BeforeEach
    void setUp() {
        OrgTestData.load();
    }

    /**
     * Loads the config with id 1, so the fixture must create it. Each call starts from the stored
     * record, so one refused save does not carry into the next.
     */
    private static OperationResult save(String fullNameSep) {
        DynamicObject config = BusinessDataServiceHelper.loadSingle(1L, "bos_org_config");
        config.set("fullnamesep", fullNameSep);
        return OperationServiceHelper.executeOperate("save", "bos_org_config", new DynamicObject[] {config}, null);
    }

    /**
     * Returns one fullname per structure row of org 11, ordered by view, so the expected list has
     * one entry per view.
     */
    private static List<Object> fullNamesOfAlpha() {
        return QueryServiceHelper.query("bos_org_structure", "fullname", new QFilter[] {new QFilter("org", "=", 11L)}, "view")
                .stream().map(row -> row.get("fullname")).toList();
    }

    @Test
    void aNewSeparatorIsStoredAndRewritesTheFullNamesOfEveryView() {
        assertTrue(save("-").isSuccess());

        assertEquals("-", OrgUnitServiceHelper.getOrgSeparation().getFullNameSep());
        assertEquals(List.of("Root-Alpha", "Root-Alpha"), fullNamesOfAlpha());
    }

    @Test
    void blankReservedAndNameSeparatorsAreRefused() {
        // Adds org 14, whose English name contains "-" and whose German name contains "~". The
        // later results show that only enabled languages are checked: "-" is refused and "~" is
        // accepted.
        Host.loadJson("{\"bos_org\": [{\"id\": 14, \"number\": \"C\", \"isbizorg\": true,"
                + " \"name\": {\"zh_CN\": \"C\", \"en_US\": \"C-D\", \"de_DE\": \"C~D\"}}]}");

        assertEquals("M00001: 长名称分隔符", save(" ").getAllErrorOrValidateInfo().get(0).getMessage());
        assertEquals("M00198: !", save("!").getAllErrorOrValidateInfo().get(0).getMessage());
        // The refusal names org C and the English language, whose name "C-D" contains the
        // separator. After three refused saves, the next two asserts show that the separator and
        // the full names are unchanged.
        assertEquals("M00196: C, C, English", save("-").getAllErrorOrValidateInfo().get(0).getMessage());
        assertEquals("/", OrgUnitServiceHelper.getOrgSeparation().getFullNameSep());
        assertEquals(List.of("Root/Alpha", "Root/Alpha"), fullNamesOfAlpha());
        // German is not an enabled language.
        assertTrue(save("~").isSuccess());
    }
}
