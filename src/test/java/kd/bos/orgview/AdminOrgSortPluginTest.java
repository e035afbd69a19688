/*
 * Tests the form bos_adminorg_sort, which lists the children of the org passed as custom param
 * "parent". The user can move selected rows to the top, up, down or bottom. Saving writes new sort
 * codes, updates cloud directory weights, logs the operation and closes with return data. rows()
 * renders the grid as org numbers with frozen ones starred, and move() selects rows and then
 * clicks a toolbar item. Frozen orgs are hidden until isshowdisabled is set.
 */
package kd.bos.orgview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.host.FormRuntime;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;
import kd.bos.org.OrgTestData;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.yzj.service.YzjDirectory;

/** Under R (10): A (11), B (12), C (14, frozen), D (15); the cloud directory holds A and D. */
class AdminOrgSortPluginTest {

    /**
     * Adds frozen C and unfrozen D with sort codes 20003 and 20004. A and B come from the fixture,
     * and only A and D get directory entries.
     */
    private static void load() {
        OrgTestData.load();
        Host.loadJson("{\"bos_org\": [" + org(14, "C", "y14", 20003, true) + ", " + org(15, "D", "y15", 20004, false) + "]}");
        YzjDirectory.add("y11", "Alpha", "y10", "1");
        YzjDirectory.add("y15", "D", "y10", "4");
    }

    private static FormView open() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_adminorg_sort");
        parameter.setCustomParam("parent", "10");
        return FormRuntime.open(parameter);
    }

    /**
     * Builds one JSON org under parent 10 in view 1 with the given cloud id, sort code and freeze
     * flag. The number also serves as the name and the last part of the long number.
     */
    private static String org(long id, String number, String yzjOrgId, int sortCode, boolean frozen) {
        return "{\"id\": " + id + ", \"number\": \"" + number + "\", \"name\": \"" + number + "\", \"structure\": [{\"view\": 1, "
                + "\"viewparent\": 10, \"longnumber\": \"R." + number + "\", \"level\": 2, \"isfreeze\": " + frozen
                + ", \"yzjorgid\": \"" + yzjOrgId + "\", \"sortcode\": \"" + sortCode + "\"}]}";
    }

    private static String rows(FormView view) {
        List<String> rows = new ArrayList<>();
        for (DynamicObject row : view.getModel().getEntryEntity("entryentity")) {
            // A row counts as frozen when isfreeze is not null, so an unset flag shows no star.
            rows.add(row.getDynamicObject("org").getString("number") + (row.getString("isfreeze") == null ? "" : "*"));
        }
        return String.join(" ", rows);
    }

    private static void move(FormView view, String item, int... rows) {
        ((EntryGrid) view.getControl("entryentity")).selectRows(rows, rows[0]);
        view.itemClick(item);
    }

    @Test
    void savesTheNewOrderAndClosesReturningChanged() {
        load();
        FormView view = open();
        assertEquals("A B D", rows(view));
        view.getModel().setValue("isshowdisabled", true);
        assertEquals("A B C* D", rows(view));

        // Moving D to the top reorders all four rows, including frozen C, and leaves D selected at
        // row 0.
        move(view, "tbl_top", 3);
        assertEquals("D A B C*", rows(view));
        assertEquals(0, ((EntryGrid) view.getControl("entryentity")).getEntryState().getSelectedRows()[0]);
        view.click("btnsave");

        // After the save the four codes run from 20001 to 20004. The weights below confirm that D
        // got 20001 and A got 20002.
        assertEquals("[20001, 20002, 20003, 20004]", QueryServiceHelper.query("bos_org_structure", "sortcode",
                new QFilter[] {new QFilter("org", "in", List.of(15L, 11L, 12L, 14L)), new QFilter("view", "=", 1L)}, "sortcode")
                .stream().map(r -> r.getString("sortcode")).toList().toString());
        // D and A, the orgs with directory entries, get weights equal to their new sort codes.
        assertEquals("20001 20002", YzjDirectory.getWeight("y15") + " " + YzjDirectory.getWeight("y11"));
        assertEquals("对[Root]下级行政组织进行重新排序",
                QueryServiceHelper.queryOne("bos_log_operation", "opdesc", null).getString("opdesc"));
        assertTrue(view.isClosed());
        assertEquals(Map.of("ischanged", true), view.getReturnData());
    }

    @Test
    void movesNeedASelectionAndAnUnchangedOrderIsNotSaved() {
        load();
        FormView view = open();
        // Clicking a move item with nothing selected only posts tip M00020.
        view.itemClick("tbl_up");
        assertEquals(List.of("tip: M00020"), view.getNotifications());

        // Starting from A B D: up on rows 1 and 2 gives B D A, and down on row 0 gives D B A. Down
        // on the last row changes nothing. Bottom on rows 0 and 1 gives A D B, and top on rows 1
        // and 2 gives D B A.
        move(view, "tbl_up", 1, 2);
        assertEquals("B D A", rows(view));
        move(view, "tbl_down", 0);
        assertEquals("D B A", rows(view));
        move(view, "tbl_down", 2);
        assertEquals("D B A", rows(view));
        move(view, "tbl_bottom", 0, 1);
        assertEquals("A D B", rows(view));
        move(view, "tbl_top", 1, 2);
        assertEquals("D B A", rows(view));
        view.click("btnsave");

        // Reopening shows the saved order. Saving it unchanged posts a tip and keeps the form
        // open, and closing without saving returns no data.
        FormView unchanged = open();
        assertEquals("D B A", rows(unchanged));
        unchanged.click("btnsave");
        assertEquals(List.of("tip: 排序未发生改变，不需要执行保存。"), unchanged.getNotifications());
        assertFalse(unchanged.isClosed());
        unchanged.close();
        assertEquals(null, unchanged.getReturnData());
    }
}
