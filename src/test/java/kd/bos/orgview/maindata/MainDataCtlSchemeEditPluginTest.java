/*
 * Tests the main-data control scheme form over bos_org_viewschema rows of tree type 16. Every case
 * reopens the form through open() and checks the stored schemes through schemes(). Saving a new
 * scheme ends each scheme still open at its start on the day before. Saving again adds the
 * scheme's root structure only once. A changed number, an end before the start, or an end without
 * a start is refused.
 */
package kd.bos.orgview.maindata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.FormRuntime;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;
import kd.bos.org.OrgTestData;
import kd.bos.org.utils.Utils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** Schemes of tree type 16: M1 from 2024-01-01 and M2 without dates are open; M3 has ended. */
class MainDataCtlSchemeEditPluginTest {

    private static FormView open() {
        OrgTestData.load();
        Host.loadJson("{\"bos_org_viewschema\": [{\"id\": 5, \"number\": \"M1\", \"treetype\": \"16\", \"startdate\": \"2024-01-01\"},"
                + " {\"id\": 6, \"number\": \"M2\", \"treetype\": \"16\"},"
                + " {\"id\": 7, \"number\": \"M3\", \"treetype\": \"16\", \"startdate\": \"2024-01-01\", \"enddate\": \"2024-06-30\"}]}");
        return FormRuntime.open("bos_org_maindatactlscheme");
    }

    private static String schemes() {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        StringBuilder text = new StringBuilder();
        for (DynamicObject s : QueryServiceHelper.query("bos_org_viewschema", "number,startdate,enddate",
                new QFilter[] {new QFilter("treetype", "=", "16")}, "number")) {
            // A null date prints as "-", so a scheme without dates reads "M2 - -; ".
            text.append(s.getString("number")).append(' ').append(s.getDate("startdate") == null ? "-" : day.format(s.getDate("startdate")))
                    .append(' ').append(s.getDate("enddate") == null ? "-" : day.format(s.getDate("enddate"))).append("; ");
        }
        return text.toString();
    }

    @Test
    void savingEndsTheOpenSchemesTheDayBeforeAndAddsTheRootOnce() {
        FormView view = open();
        // A new scheme's start defaults to Utils.getDate(0).
        assertEquals(Utils.getDate(0), view.getModel().getValue("startdate"));
        view.getModel().setValue("number", "M4");
        view.getModel().setValue("startdate", "2025-03-10");
        view.click("btnsave");
        // A start of 2025-03-10 ends M1 and M2 on 2025-03-09, and M2, having no start, gets that
        // day as both. M3, ended 2024-06-30, is left as it was.
        assertEquals("M1 2024-01-01 2025-03-09; M2 2025-03-09 2025-03-09; M3 2024-01-01 2024-06-30; M4 2025-03-10 -; ", schemes());

        // A second save of the same scheme must give exactly one root row: org 10, long number R,
        // a control unit, dated the scheme's start.
        view.click("btnsave");
        List<DynamicObject> roots = QueryServiceHelper.query("bos_org_structure", "org,longnumber,isctrlunit,startdate",
                new QFilter[] {new QFilter("view", "=", view.getModel().getDataEntity().getPkValue())});
        assertEquals(1, roots.size());
        assertEquals("10 R true", roots.get(0).getLong("org") + " " + roots.get(0).getString("longnumber") + " "
                + roots.get(0).getBoolean("isctrlunit"));
        assertEquals(view.getModel().getValue("startdate"), roots.get(0).getDate("startdate"));

        view.getModel().setValue("number", "M5");
        view.click("btnsave");
        // A saved number cannot change, and M4 is still the only scheme with that number.
        assertEquals(List.of("error: “编码”不允许修改。"), view.getNotifications());
        assertEquals(1, QueryServiceHelper.query("bos_org_viewschema", "id", new QFilter[] {new QFilter("number", "=", "M4")}).size());
    }

    @Test
    void anEndBeforeTheStartOrWithoutAStartCancelsTheSave() {
        FormView view = open();
        view.getModel().setValue("number", "M4");
        view.getModel().setValue("enddate", Utils.getDate(-1));
        view.click("btnsave");
        view.getModel().setValue("startdate", null);
        view.click("btnsave");
        // Both saves are refused, and no scheme is stored or ended.
        assertEquals(List.of("error: 生效日期不能大于失效日期。", "error: 失效日期不为空时，必须选择生效日期。"), view.getNotifications());
        assertEquals("M1 2024-01-01 -; M2 - -; M3 2024-01-01 2024-06-30; ", schemes());

        // With start and end both Utils.getDate(-1), the save passes with no new notification,
        // giving four type-16 schemes.
        view.getModel().setValue("startdate", Utils.getDate(-1));
        view.click("btnsave");
        assertEquals(2, view.getNotifications().size());
        assertEquals(4, QueryServiceHelper.query("bos_org_viewschema", "id", new QFilter[] {new QFilter("treetype", "=", "16")}).size());
    }

    @Test
    void aRefusedSaveEndsNoSchemeAndASchemeStartingLaterStaysOpen() {
        FormView view = open();
        // Renaming the loaded M1 (id 5) is refused, and the refused save ends no scheme.
        view.load(5L);
        view.getModel().setValue("number", "M9");
        view.click("btnsave");
        assertEquals(List.of("error: “编码”不允许修改。"), view.getNotifications());
        assertEquals("M1 2024-01-01 -; M2 - -; M3 2024-01-01 2024-06-30; ", schemes());

        view = open();
        view.getModel().setValue("number", "M4");
        // A start of 2023-06-01 ends only schemes open then: M2, without a start, ends 2023-05-31,
        // while M1, starting 2024-01-01, stays open.
        view.getModel().setValue("startdate", "2023-06-01");
        view.click("btnsave");
        assertEquals("M1 2024-01-01 -; M2 2023-05-31 2023-05-31; M3 2024-01-01 2024-06-30; M4 2023-06-01 -; ", schemes());
    }
}
