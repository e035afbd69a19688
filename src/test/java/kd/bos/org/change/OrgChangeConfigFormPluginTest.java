/*
 * Tests the org change forms for business freeze and unfreeze. A function type is chosen in the
 * bizbasedata F7 and an execution date is set; addchange then opens an org list, and the orgs
 * chosen there become entryentity rows of function and org. load extends OrgTestData with three
 * functions, schema 20 and structures of view 20. withFunctionAndDate prepares a form for adding
 * orgs, addChange returns the org list it opens, and rows prints the entries as biz:org text. The
 * tests cover saving, the checks before orgs can be added, the confirmation when the function
 * changes while rows exist, and reuse of a pending plan for the same day.
 */
package kd.bos.org.change;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.host.FormRuntime;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.org.OrgTestData;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Functions 1, 20 (Sales) and 21 are base maintained base types, 15 is not; B (12) is frozen. The view of Sales holds R, A,
 * A1 and B (frozen there too); S (14) is in no view of Sales.
 */
class OrgChangeConfigFormPluginTest {

    private static void load() {
        OrgTestData.load();
        // B is reloaded with isfreeze in views 1 and 20, so it is frozen in both. S has only a
        // view 1 structure, so a list scoped to function 20 leaves it out.
        Host.loadJson("{\"bos_org_biz\": [" + biz(1, "admin") + ", " + biz(20, "Sales") + ", " + biz(21, "Stock") + "],"
                + "\"bos_org_viewschema\": [{\"id\": 20, \"number\": \"20\", \"treetype\": \"20\", \"isdefault\": true}],"
                + "\"bos_org\": [{\"id\": 12, \"number\": \"B\", \"name\": \"Beta\", \"structure\": [{\"view\": 1, \"viewparent\": 10, \"isfreeze\": true},"
                + " {\"view\": 20, \"viewparent\": 10, \"isfreeze\": true}]}, {\"id\": 14, \"number\": \"S\", \"structure\": [{\"view\": 1, \"viewparent\": 10}]}],"
                + "\"bos_org_structure\": [{\"org\": 10, \"view\": 20}, {\"org\": 11, \"view\": 20, \"parent\": 10}, {\"org\": 13, \"view\": 20, \"parent\": 11}]}");
    }

    private static String biz(long id, String name) {
        // The number is the id as text; for example, biz(20, "Sales") gets number 20.
        return "{\"id\": " + id + ", \"number\": \"" + id + "\", \"name\": \"" + name + "\", \"basemaintain\": true, \"isbasetype\": true}";
    }

    private static FormView withFunctionAndDate() {
        FormView view = FormRuntime.open("bos_org_changebizfreeze");
        view.selectInList(view.openF7("bizbasedata", -1), 20L);
        view.getModel().setValue("executiondate", "2030-01-10");
        return view;
    }

    private static ListShowParameter addChange(FormView view) {
        view.itemClick("addchange");
        // The newest shown form is the one addchange just opened, which is why it is read from the
        // end of the list.
        return (ListShowParameter) view.getShownForms().get(view.getShownForms().size() - 1);
    }

    private static String rows(FormView view) {
        List<String> rows = new ArrayList<>();
        for (DynamicObject row : view.getModel().getEntryEntity("entryentity")) {
            // Reads primary keys, so the entry 20:11 means function 20 and org 11.
            rows.add(row.getDynamicObject("biz").getPkValue() + ":" + row.getDynamicObject("org").getPkValue());
        }
        return String.join(" ", rows);
    }

    @Test
    void addsTheChosenOrgsAndSavesTheBillNamedAfterTheFunction() {
        load();
        FormView view = FormRuntime.open("bos_org_changebizfreeze");
        assertEquals("bizfreeze", view.getModel().getValue("changetype"));
        assertFalse(view.getModel().getDataChanged());
        // Function 1 is absent from the list, although biz(1) makes it base maintained like 20 and
        // 21.
        assertEquals(List.of(20L, 21L), view.getListRows(view.openF7("bizbasedata", -1)));
        view.selectInList((ListShowParameter) view.getShownForms().get(0), 20L);
        view.getModel().setValue("executiondate", "2030-01-10");

        ListShowParameter orgs = addChange(view);
        assertEquals("20", orgs.getCustomParam("orgFuncId"));
        // The org list is scoped to function 20, so frozen B, and S, which is outside view 20, are
        // absent.
        assertEquals(List.of(10L, 11L, 13L), view.getListRows(orgs));
        view.selectInList(orgs, 11L, 13L);
        assertEquals("20:11 20:13", rows(view));
        // Orgs already in rows are not offered again: after 11 and 13 are added, only 10 is left.
        assertEquals(List.of(10L), view.getListRows(addChange(view)));

        // Saving closes the form. The stored record is named after the function, has status A and
        // holds both rows.
        view.click("btnsave");
        assertTrue(view.isClosed());
        DynamicObject saved = BusinessDataServiceHelper.loadSingle(view.getModel().getDataEntity().getPkValue(), "bos_org_changerecord");
        assertEquals("Sales bizfreeze A 2", saved.getString("name") + " " + saved.getString("changetype") + " "
                + saved.getString("executionstatus") + " " + saved.getDynamicObjectCollection("entryentity").size());
    }

    @Test
    void theTypeComesFromTheCallerAndOrgsNeedADateAFunctionAndRows() {
        load();
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_org_changerecord");
        parameter.setCustomParam("changetype", "bizunfreeze");
        // Even when the generic record form is opened in VIEW status, changetype is taken from the
        // custom parameter.
        parameter.setStatus(OperationStatus.VIEW);
        FormView view = FormRuntime.open(parameter);
        assertEquals("bizunfreeze", view.getModel().getValue("changetype"));
        // The unfreeze record sets selchexkbox to false on the entry grid; the freeze form leaves
        // that metadata unset.
        assertEquals(Map.of("selchexkbox", false), view.getControlMetadata("entryentity"));
        assertEquals(null, FormRuntime.open("bos_org_changebizfreeze").getControlMetadata("entryentity"));
        assertFalse(view.getModel().getDataChanged());
        // The two addchange clicks are refused in turn, first for the missing date and then for
        // the missing function. btnsave is then refused because there are no rows, and the tip
        // names the unfreeze action.
        view.itemClick("addchange");
        view.getModel().setValue("executiondate", "2030-01-10");
        view.itemClick("addchange");
        view.click("btnsave");
        assertEquals(List.of("tip: 请先选择“执行日期”。", "tip: 请先选择“职能类型”。", "tip: 请选择要执行业务解冻的组织。"), view.getNotifications());
        assertTrue(view.getShownForms().isEmpty());

        FormView unfreeze = FormRuntime.open("bos_org_changebizunfreeze");
        assertEquals("bizunfreeze", unfreeze.getModel().getValue("changetype"));
        unfreeze.selectInList(unfreeze.openF7("bizbasedata", -1), 20L);
        unfreeze.getModel().setValue("executiondate", "2030-01-10");
        ListShowParameter orgs = addChange(unfreeze);
        // The unfreeze org list asks for disabled orgs only, so view 20 yields just frozen B.
        assertEquals(true, orgs.getCustomParam("isOnlyShowDisabledOrg"));
        assertEquals(List.of(12L), unfreeze.getListRows(orgs));
    }

    @Test
    void changingTheFunctionWithRowsAsksAndYesClearsTheRowsWhileNoRestoresIt() {
        load();
        FormView view = withFunctionAndDate();
        view.selectInList(addChange(view), 11L);
        // Changing the function while rows exist raises a confirmation. No restores 20 and keeps
        // the rows; Yes keeps 21 and clears them. With no rows, a later change asks nothing.
        view.getModel().setValue("bizbasedata", 21L);
        assertEquals(List.of("切换职能类型将删除全部已选的组织。确认切换吗？"), view.getConfirmMessages());
        view.answer(MessageBoxResult.No);
        assertEquals(20L, ((DynamicObject) view.getModel().getValue("bizbasedata")).getPkValue());
        assertEquals("20:11", rows(view));

        view.getModel().setValue("bizbasedata", 21L);
        view.answer(MessageBoxResult.Yes);
        assertEquals(21L, ((DynamicObject) view.getModel().getValue("bizbasedata")).getPkValue());
        assertEquals("", rows(view));
        view.getModel().setValue("bizbasedata", 20L);
        assertTrue(view.getConfirmMessages().isEmpty());
    }

    @Test
    void aPendingPlanOfTheSameTypeFunctionAndDayIsOfferedForEditing() {
        load();
        // Plan 899 has the other change type, so only plan 900, a bizfreeze plan for function 20
        // on the same date, matches.
        Host.loadJson("{\"bos_org_changerecord\": [" + plan(899, "bizunfreeze") + ", " + plan(900, "bizfreeze") + "]}");
        FormView view = withFunctionAndDate();
        assertEquals(List.of("当天已存在相同类型的组织变更方案，是否打开编辑？"), view.getConfirmMessages());
        // No clears the date, so the prompt comes back only once the date is set again.
        view.answer(MessageBoxResult.No);
        assertEquals(null, view.getModel().getValue("executiondate"));
        assertTrue(view.getConfirmMessages().isEmpty());

        view.getModel().setValue("executiondate", "2030-01-10");
        // Yes loads plan 900 into the form together with its row 20:12.
        view.answer(MessageBoxResult.Yes);
        assertEquals(900L, view.getModel().getDataEntity().getPkValue());
        assertEquals("20:12", rows(view));
    }

    private static String plan(long id, String type) {
        return "{\"id\": " + id + ", \"changetype\": \"" + type + "\", \"bizbasedata\": 20, \"executiondate\": \"2030-01-10\","
                + " \"entryentity\": [{\"biz\": 20, \"org\": 12}]}";
    }
}
