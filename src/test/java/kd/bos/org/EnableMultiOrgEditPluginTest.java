/*
 * Drives the multi-org enablement form through the form runtime with loaded test data. The first
 * test checks the initial display, two refused saves, then simulates the platform's Yes callback
 * to see the management mode change from 1 to 3, the relogin confirmation, the logout action, two
 * operation log rows, and a locked form on reopening. The second test checks that a No answer or a
 * callback with another key changes nothing.
 */
package kd.bos.org;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Image;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.host.FormRuntime;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

class EnableMultiOrgEditPluginTest {

    @Test
    void enablesMultiOrgBehindTheLicenceCheck() {
        OrgTestData.load();
        FormView view = FormRuntime.open("bos_enablemultorg");
        // The form opens editable because the test data leaves the management mode at 1.
        assertTrue(view.isEnabled("enablemultorg") && view.isVisible("btsave"));
        assertTrue(view.getModel().getValue("description").toString().contains("单法人多门店独立核算的企业"));
        assertEquals("/images/pc/other/duozuzhijituan.png", ((Image) view.getControl("icon")).getUrl());

        // The first click happens with the box unticked, giving the first notification; the
        // second, with it ticked, fails the licence check.
        view.itemClick("btsave");
        view.getModel().setValue("enablemultorg", true);
        view.itemClick("btsave");
        assertEquals("error: 请先启用多组织，再点击完成操作。", view.getNotifications().get(0));
        assertEquals("error: No licence grants the feature group PRO_MAS.", view.getNotifications().get(1));
        assertTrue(view.getConfirmMessages().isEmpty());
        // After the refused saves the mode is still 1 and no confirmation was raised.
        assertEquals(1, OrgUnitServiceHelper.getOrgmanageMode());

        // Behind the licence check: the platform calls back the confirm with the Yes answer.
        view.getPlugIns().get(0).confirmCallBack(new MessageBoxClosedEvent(view, "comfirm", MessageBoxResult.Yes));
        // The callback key is the literal "comfirm"; calling confirmCallBack directly stands in
        // for the platform's Yes answer.
        assertEquals(3, OrgUnitServiceHelper.getOrgmanageMode());
        assertEquals(List.of("启用多组织需要重新登录才能生效。"), view.getConfirmMessages());
        // Answering OK to the relogin message yields an openUrl client action to the logout
        // address.
        view.answer(MessageBoxResult.OK);
        assertEquals(Map.entry("openUrl", Map.of("url", "auth/logout.do", "openStyle", "0")), view.getClientActions().get(0));
        // Log rows are read in id order: first the enablement on bos_enablemultorg, then the
        // logout on bos_user, both by user 1.
        assertEquals(List.of("启用多组织 enableMultiOrg bos_enablemultorg 1", "退出 enableMultiOrg bos_user 1"),
                QueryServiceHelper.query("bos_log_operation", "id,opname,opkey,bizobj,user", null, "id").stream()
                        .map(r -> r.get("opname") + " " + r.get("opkey") + " " + r.get("bizobj") + " " + r.get("user")).toList());

        FormView again = FormRuntime.open("bos_enablemultorg");
        // With the mode at 3, the checkbox is disabled and the save button hidden.
        assertFalse(again.isEnabled("enablemultorg") || again.isVisible("btsave"));
    }

    @Test
    void noAnswerAndOtherCallBacksChangeNothing() {
        OrgTestData.load();
        FormView view = FormRuntime.open("bos_enablemultorg");
        // A No answer to the expected key, then a Yes answer to an unknown key.
        view.getPlugIns().get(0).confirmCallBack(new MessageBoxClosedEvent(view, "comfirm", MessageBoxResult.No));
        view.getPlugIns().get(0).confirmCallBack(new MessageBoxClosedEvent(view, "other", MessageBoxResult.Yes));
        assertEquals(1, OrgUnitServiceHelper.getOrgmanageMode());
        assertTrue(view.getConfirmMessages().isEmpty() && view.getClientActions().isEmpty());
        // Neither callback writes an operation log row.
        assertTrue(QueryServiceHelper.query("bos_log_operation", "id", null).isEmpty());
    }
}
