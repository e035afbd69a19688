/*
 * Tests the admin org form bos_adminorg, opened through FormRuntime, and the duty and org relation
 * rows written when an org is saved. relations() flattens both relation tables into one string, so
 * each test compares the whole relation set at once. The tests cover a new org saved twice, a
 * database failure during the relation write, an existing duty relation, and management mode 3.
 */
package kd.bos.orgview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.host.FormRuntime;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;
import kd.bos.org.OrgTestData;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

class AdminOrgPluginTest {

    /**
     * Lists duty rows first, ordered by org, as "duty org:orgduty " with a trailing space. Org
     * relations follow, ordered by toorg, as "typerelation fromorg>toorg" with no separator.
     */
    private static String relations() {
        StringBuilder text = new StringBuilder();
        QueryServiceHelper.query("bos_org_dutyrelation", "org,orgduty", null, "org")
                .forEach(r -> text.append("duty ").append(r.get("org")).append(':').append(r.get("orgduty")).append(' '));
        QueryServiceHelper.query("bos_org_orgrelation", "typerelation,fromorg,toorg", null, "toorg").forEach(r -> text
                .append(r.get("typerelation")).append(' ').append(r.get("fromorg")).append('>').append(r.get("toorg")));
        return text.toString();
    }

    @Test
    void savingANewAdminOrgWritesItsRelationsOnce() {
        OrgTestData.load();
        FormView view = FormRuntime.open("bos_adminorg");
        // A new form defaults fisadministrative to true and starts with no changes.
        assertTrue((Boolean) view.getModel().getValue("fisadministrative"));
        assertFalse(view.getModel().getDataChanged());

        view.getModel().setValue("number", "C");
        view.getModel().setValue("name", "Gamma");
        // Saving twice still yields one duty relation and one org relation from 10 to the new org.
        // Caches of bos_org and bos_org_structure are cleared once per save.
        view.itemClick("bar_save");
        view.itemClick("bar_save");
        long id = view.getModel().getDataEntity().getLong("id");
        assertEquals("duty " + id + ":1 585511977942548480 10>" + id, relations());
        assertEquals(List.of("bos_org", "bos_org_structure", "bos_org", "bos_org_structure"),
                BusinessDataServiceHelper.getRemovedCaches());
    }

    @Test
    void aFailedRelationSaveIsRolledBackAndReported() {
        OrgTestData.load();
        // A check constraint that allows only a null toorg makes the org relation insert fail
        // during the save.
        DB.execute(DBRoute.of("sys"), "alter table t_org_orgrelation add check (ftoorgid is null)");
        FormView view = FormRuntime.open("bos_adminorg");
        view.getModel().setValue("number", "C");
        view.getModel().setValue("name", "Gamma");

        // The save throws, and the duty relation written in the same save is rolled back, so no
        // duty rows remain.
        assertThrows(RuntimeException.class, () -> view.itemClick("bar_save"));
        assertEquals(List.of(), QueryServiceHelper.query("bos_org_dutyrelation", "org", null));
    }

    @Test
    void anExistingDutyRelationIsSetByTheSqlAndMultiOrgModeWritesNothing() {
        OrgTestData.load();
        // Seeds a duty relation with orgduty 5 for org 11. Saving 11 sets it to 1 instead of
        // adding a row.
        Host.loadJson("{\"bos_org_dutyrelation\": [{\"org\": 11, \"orgduty\": 5}]}");
        FormView view = FormRuntime.open("bos_adminorg");
        view.load(11L);
        view.itemClick("bar_save");
        assertEquals(1L, QueryServiceHelper.queryOne("bos_org_dutyrelation", "orgduty",
                new QFilter[] {new QFilter("org", "=", 11L)}).getLong("orgduty"));

        // Reloading the fixture clears the relations. With orgmanagemode 3, saving 11 writes none.
        OrgTestData.load();
        SystemParamServiceHelper.saveAppParameter("15", 10L, 0L, null, Map.of("orgmanagemode", "3"));
        view = FormRuntime.open("bos_adminorg");
        view.load(11L);
        view.itemClick("bar_save");
        assertEquals("", relations());
    }
}
