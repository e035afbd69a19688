/*
 * Tests the admin org structure create form. Each case loads the shared org test data, opens the
 * form on an org, sets a parent and clicks OK. It then reads the org's bos_org_structure rows back
 * as a view:parent string to check the outcome. The first case picks the parent in the field's F7
 * list, and the second sets it directly through confirm().
 */
package kd.bos.orgview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.host.FormRuntime;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;
import kd.bos.org.OrgTestData;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

class AdminOrgStructureCreateFormPluginTest {

    /** The org's structure rows as view:parent, by view. */
    private static String structures(long orgId) {
        // Rows are ordered by view, so the text is stable, e.g. "[1:11, 15:10]" for an org in
        // views 1 and 15.
        return QueryServiceHelper.query("bos_org_structure", "view,parent", new QFilter[] {new QFilter("org", "=", orgId)}, "view")
                .stream().map(r -> r.getLong("view") + ":" + r.getLong("parent")).toList().toString();
    }

    /**
     * Returns the view still open, so a caller can check its notifications and whether it closed.
     */
    private static FormView confirm(long orgId, long parentId) {
        FormView view = FormRuntime.open("bos_adminorg_structure_create");
        view.load(orgId);
        view.getModel().setValue("parent", parentId);
        view.click("btnok");
        return view;
    }

    @Test
    void confirmMovesTheOrgUnderTheParentPickedInItsF7() {
        OrgTestData.load();
        FormView view = FormRuntime.open("bos_adminorg_structure_create");
        view.load(13L);
        view.selectInList(view.openF7("parent", -1), 12L);
        view.click("btnok");
        assertTrue(view.isClosed());
        assertEquals("[1:12]", structures(13L));
    }

    @Test
    void anOrgWithoutAdminStructureGetsOneAndItsOwnParentIsRefused() {
        OrgTestData.load();
        Host.loadJson("{\"bos_org\": [{\"id\": 14, \"number\": \"C\", \"name\": \"Gamma\", \"structure\": ["
                + "{\"longnumber\": \"C\"}, {\"view\": 15, \"viewparent\": 10, \"longnumber\": \"R.C\"}]}]}");
        // Confirming gives org 14 a view-1 row under 11, while its view-15 row keeps parent 10.
        confirm(14L, 11L);
        assertEquals("[1:11, 15:10]", structures(14L));

        // Org 11 as its own parent is refused with M00011: the form stays open and org 11's rows
        // keep parent 10.
        FormView view = confirm(11L, 11L);
        assertEquals(List.of("error: M00011"), view.getNotifications());
        assertFalse(view.isClosed());
        assertEquals("[1:10, 15:10]", structures(11L));
    }
}
