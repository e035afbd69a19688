/*
 * Tests the department duty setting opened for org 10, with a view schema form as its parent page.
 * open seeds a type relation, the existing relation from 10 to 12 and a permission item, grants
 * that item when asked, and opens the form. addRow adds an entry row, picks an org in its F7 and
 * sets the default flag. relations prints the stored relations from org 10 in toorg order, with *
 * on the default. btadd saves the rows, reports to the parent and closes. It refuses when
 * permission, rows or an org on the default row are missing, and asks before replacing an existing
 * default.
 */
package kd.bos.org.duty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.host.FormRuntime;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.org.OrgTestData;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/** The setting of R (10), opened from a parent view; B (12) is already related to R; the org F7 offers the business units (R, A). */
class OrgDepDutySettingPluginTest {

    /**
     * Kept so tests can read the notifications the setting sends to its parent page.
     */
    private FormView parent;

    private FormView open(boolean granted) {
        OrgTestData.load();
        Host.loadJson("{\"bos_org_typerelation\": [{\"id\": 585511977942548480, \"number\": \"unit-dept\"}],"
                + "\"bos_org_orgrelation\": [{\"typerelation\": 585511977942548480, \"fromorg\": 10, \"toorg\": 12}],"
                + "\"perm_permitem\": [{\"id\": \"47156aff000000ac\", \"name\": \"新增\"}]}");
        if (granted) {
            PermissionServiceHelper.grantPermission(1L, "bos", "bos_org_orgrelation_dept", "47156aff000000ac");
        }
        parent = FormRuntime.open("bos_org_viewschema");
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_org_depdutysetting");
        parameter.setAppId("bos");
        // The parent page id ties the setting to the parent, which is where the success message
        // lands.
        parameter.setParentPageId(parent.getFormShowParameter().getPageId());
        parameter.setCustomParam("orgNodeId", "10");
        return FormRuntime.open(parameter);
    }

    private static ListShowParameter addRow(FormView view, Long org, boolean isDefault) {
        int row = view.getModel().createNewEntryRow("entryentity");
        ListShowParameter f7 = view.openF7("org", row);
        // A null org leaves the row's org empty, for the refusal case.
        if (org != null) {
            view.selectInList(f7, org);
        }
        view.getModel().setValue("isdefaulttoorg", isDefault, row);
        return f7;
    }

    private static String relations() {
        StringBuilder text = new StringBuilder();
        for (DynamicObject r : QueryServiceHelper.query("bos_org_orgrelation_dept", "toorg,isdefaulttoorg,typerelation",
                new QFilter[] {new QFilter("fromorg", "=", 10L)}, "toorg")) {
            text.append(r.getLong("toorg")).append(r.getBoolean("isdefaulttoorg") ? "*" : "").append(' ');
        }
        return text.toString();
    }

    @Test
    void savesTheRelationsTellsTheParentAndCloses() {
        FormView view = open(true);
        addRow(view, 11L, true);
        ListShowParameter f7 = addRow(view, 10L, true);
        // Once 11 is on the first row, the second row's F7 lists only 10. Marking the second row
        // as default clears the first row's flag.
        assertEquals(List.of(10L), view.getListRows(f7));
        assertEquals(false, view.getModel().getEntryEntity("entryentity").get(0).getBoolean("isdefaulttoorg"));

        view.itemClick("btadd");
        // Relations to 10 (the default) and 11 are added beside the existing 12, all under the
        // type relation seeded in open.
        assertEquals("10* 11 12 ", relations());
        assertEquals(585511977942548480L, QueryServiceHelper.queryOne("bos_org_orgrelation_dept", "typerelation",
                new QFilter[] {new QFilter("toorg", "=", 10L)}).getLong("typerelation"));
        assertEquals(List.of("success: M00021"), parent.getNotifications());
        assertEquals("success", view.getReturnData());
        assertTrue(view.isClosed());
    }

    @Test
    void refusesWithoutPermissionOrRowsOrAnOrgOnTheDefaultRow() {
        FormView view = open(false);
        // The four clicks hit four checks in order: permission, at least one row, an org on the
        // default row, and finally, with no default row left, at least one admin org.
        view.itemClick("btadd");
        PermissionServiceHelper.grantPermission(1L, "bos", "bos_org_orgrelation_dept", "47156aff000000ac");
        view.itemClick("btadd");
        addRow(view, null, true);
        view.itemClick("btadd");
        view.getModel().setValue("isdefaulttoorg", false, 0);
        view.itemClick("btadd");
        assertEquals(List.of("error: 无“部门职责关系”的“新增”权限，请联系管理员。", "tip: 请至少添加一行数据。",
                "error: 请在第1行选择一个默认的组织。", "tip: 请至少选择一个行政组织。"), view.getNotifications());
        assertEquals("12 ", relations());
        assertFalse(view.isClosed());
    }

    @Test
    void anExistingDefaultIsOverwrittenOnlyWhenConfirmed() {
        FormView view = open(true);
        // Org 13 is stored as the current default for 10, so saving a new default needs
        // confirmation.
        Host.loadJson("{\"bos_org_orgrelation_dept\": [{\"typerelation\": 585511977942548480, \"fromorg\": 10, \"toorg\": 13, \"isdefaulttoorg\": true}]}");
        addRow(view, 11L, true);
        view.itemClick("btadd");
        assertEquals(List.of("当前业务单元存在默认部门，是否覆盖？"), view.getConfirmMessages());
        // No keeps the stored relations and the form open. The next click answered Yes makes 11
        // the default, clears 13's flag and closes.
        view.answer(MessageBoxResult.No);
        assertEquals("12 13* ", relations());

        view.itemClick("btadd");
        view.answer(MessageBoxResult.Yes);
        assertEquals("11* 12 13 ", relations());
        assertTrue(view.isClosed());
    }
}
