/*
 * Checks the change record list. A number link or a double click opens a record in the form
 * bos_org_change plus its changetype: in EDIT while pending, in VIEW once done, and not at all
 * while it is being executed. The second test shows that resetroot becomes visible only after both
 * admin grants and the permission item. Opening it is refused until a bos_yzj_param row that is
 * enabled and has syncmode 1 exists.
 */
package kd.bos.org.change;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.host.FormRuntime;
import kd.bos.host.Host;
import kd.bos.mvc.list.ListView;
import kd.bos.org.OrgTestData;
import kd.bos.permission.model.AdminType;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/** Business freeze records 1 (pending, A), 2 (being executed, B) and 3 (done, C); business unfreeze record 4 (pending). */
class OrgChangeRecordListPluginTest {

    private static ListView open() {
        return FormRuntime.openList("bos_org_changerecordlist");
    }

    private static BillShowParameter shown(ListView list) {
        // Returns the form opened last. A refused open adds nothing, so this then still returns
        // the earlier form.
        return (BillShowParameter) list.getShownForms().get(list.getShownForms().size() - 1);
    }

    @Test
    void opensARecordInTheFormOfItsChangeTypeReadOnlyUnlessPending() {
        OrgTestData.load();
        Host.loadJson("{\"bos_org_changerecord\": [{\"id\": 1, \"number\": \"R1\", \"changetype\": \"bizfreeze\"},"
                + " {\"id\": 2, \"number\": \"R2\", \"changetype\": \"bizfreeze\", \"executionstatus\": \"B\"},"
                + " {\"id\": 3, \"number\": \"R3\", \"changetype\": \"bizfreeze\", \"executionstatus\": \"C\"},"
                + " {\"id\": 4, \"number\": \"R4\", \"changetype\": \"bizunfreeze\"}]}");
        ListView list = open();
        // Record 1 has no executionstatus and opens in EDIT as a pending record.
        list.hyperLinkClick("number", 1L);
        assertEquals("bos_org_changebizfreeze", shown(list).getFormId());
        assertEquals("bizfreeze", shown(list).getCustomParam("changetype"));
        assertEquals(1L, shown(list).getPkId());
        assertEquals(OperationStatus.EDIT, shown(list).getStatus());

        // Record 2 is refused with a tip, and the shown forms stay at one.
        list.hyperLinkClick("number", 2L);
        assertEquals(List.of("tip: M00076"), list.getNotifications());
        assertEquals(1, list.getShownForms().size());
        list.hyperLinkClick("number", 3L);
        assertEquals(OperationStatus.VIEW, shown(list).getStatus());
        list.hyperLinkClick("number", 1L);
        assertEquals(OperationStatus.EDIT, shown(list).getStatus());
        list.hyperLinkClick("number", 4L);
        assertEquals("bos_org_changebizunfreeze", shown(list).getFormId());
        // A double click on the row opens the same form as the link.
        list.doubleClick(1L);
        assertEquals("bos_org_changebizfreeze", shown(list).getFormId());
    }

    @Test
    void resetRootShowsForTheThreeGrantsAndNeedsSyncMode1() {
        OrgTestData.load();
        // The two admin grants alone leave resetroot hidden; the permission item granted next is
        // what shows it.
        PermissionServiceHelper.grantAdmin(1L, "10");
        PermissionServiceHelper.grantAdmin(1L, AdminType.Administrator);
        assertFalse(open().isVisible("resetroot"));
        PermissionServiceHelper.grantPermission(1L, "base", "bos_org", "4715a0df000000ac");
        ListView list = open();
        assertTrue(list.isVisible("resetroot"));

        list.itemClick("resetroot");
        // Without a bos_yzj_param row the button is refused. Once a row that is enabled with
        // syncmode 1 is loaded, the reset form opens in ADDNEW.
        assertEquals(List.of("tip: 不允许重置根组织。原因：启动了云之家同步，且云之家不支持修改根组织。"), list.getNotifications());
        assertTrue(list.getShownForms().isEmpty());
        Host.loadJson("{\"bos_yzj_param\": [{\"enable\": true, \"syncmode\": 1}]}");
        list.itemClick("resetroot");
        assertEquals("bos_org_changeresetroot", shown(list).getFormId());
        assertEquals("resetroot", shown(list).getCustomParam("changetype"));
        assertEquals(OperationStatus.ADDNEW, shown(list).getStatus());
    }
}
